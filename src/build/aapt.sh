#!/usr/bin/env bash
# Unpacks each AAR onto the class path and makes R for the app and each AAR's package with aapt.
set -e
cd "$(dirname "$0")/../.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-unpacked
res_args=(); pkgs=()
for aar in $T/aars/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
# The IM kit stand-in's own resources; the kit's files import io.rong.imkit.R.
res_args+=(-S stubs/res-imkit); pkgs+=(io.rong.imkit)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
    ${extra:+--extra-packages $extra}
