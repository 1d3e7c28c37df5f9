/*
 * Shows the personal details held in a YSMeEntity (intro, gender, birth date, height, weight,
 * province, city and site) and lets each one be edited and sent to the server. onCreateView builds
 * the view once, reads the entity from the fragment arguments and fills the text views from it.
 * onClick then routes each row tap to a refresh method that opens a dialog, checks the input,
 * shows a load dialog and sends that one field through the entity. Each success handler writes the
 * new value into the shared meEntity, into the local copy through updateLocalMeDetail and into the
 * matching text view; a failure dismisses the loader and defers to the base handler.
 */
package zone.yes.view.fragment.ysuser.me.profile.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSMePersonalFragment extends YSAbstractMainFragment {
	/**
	 * The full class name, returned by getFragmentTag as this fragment's tag.
	 */
	public static final String TAG = YSMePersonalFragment.class.getName();

	private EditText editIntro;
	private TextView txtGender, txtBirth, txtHeight, txtWeight, txtProvince,
			txtCity, txtSite;
	private LinearLayout mNav;
	/**
	 * The right nav area, hidden at start and then toggled by the intro field's focus; its id
	 * nav_layout_right is the one onClick maps to refreshIntro.
	 */
	private RelativeLayout save_layout;
	/**
	 * Profile read from the "meEntity" argument; every success handler mutates this same instance,
	 * so it holds the last saved values and prefills the next dialog.
	 */
	private YSMeEntity meEntity;

	/**
	 * Pixel height of the navigation bar plus the status bar, counted from the top;
	 * isShouldHideInput treats touches above it on the right half of the screen as hits on the
	 * save button.
	 */
	private int nav_bar_height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and bound only once; when the view is requested again, the same
		// contentView is returned with its current text and listeners intact.
		if (contentView == null) {
			mInflater = inflater;
			contentView = inflater.inflate(
					R.layout.fragment_user_mine_personal, container, false);
			// Order matters: initView assigns the widget fields and initData loads meEntity, and
			// initViewData dereferences both; the arguments must carry a "meEntity" parcelable or
			// initViewData fails on a null entity.
			initView(contentView);
			initData();
			initViewData();
			// getDimension returns a float pixel size, which is truncated before the status bar
			// height is added; for example 96.5 px plus 50 gives 146.
			nav_bar_height = (int) mContext.getResources().getDimension(
					R.dimen.layout_scroll_navigationHeight)
					+ CommonConstant.MOBSTATUSHEIGHT;
			resetNavHeight(R.dimen.layout_scroll_navigationHeight);
		}
		return contentView;
	}

	/**
	 * Binds the text views and sets up the shared navigation bar: black background, back and title
	 * labels, a text-only save button whose area stays hidden until the intro field is focused,
	 * and one common width for the left area and both buttons.
	 */
	private void initView(View view) {
		editIntro = (EditText) view.findViewById(R.id.user_mine_intro);
		txtGender = (TextView) view.findViewById(R.id.user_mine_txt_gender);
		txtBirth = (TextView) view.findViewById(R.id.user_mine_txt_birth);
		txtHeight = (TextView) view.findViewById(R.id.user_mine_txt_height);
		txtWeight = (TextView) view.findViewById(R.id.user_mine_txt_weight);
		txtProvince = (TextView) view
				.findViewById(R.id.user_mine_txt_province);
		txtCity = (TextView) view.findViewById(R.id.user_mine_txt_city);
		txtSite = (TextView) view.findViewById(R.id.user_mine_txt_site);

		mNav = (LinearLayout) view.findViewById(R.id.nav_layout);

		mNav.setBackgroundColor(mContext.getResources().getColor(
				R.color.ys_black));

		TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
		back.setText(R.string.user_mine_profile_title);

		TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
		tilte.setVisibility(View.VISIBLE);
		tilte.setText(R.string.user_mine_personal_title);

		TextView save = (TextView) mNav.findViewById(R.id.nav_btn_right);
		// Clearing the compound drawables leaves the right nav button as plain text in blue.
		save.setCompoundDrawables(null, null, null, null);
		save.setText(R.string.me_personal_intro_save);
		save.setTextColor(mContext.getResources().getColor(R.color.ys_blue));

		save_layout = (RelativeLayout) mNav
				.findViewById(R.id.nav_layout_right);
		save_layout.setVisibility(View.GONE);

		// Twice the navigation height in whole pixels, e.g. 48 px gives 96 px; the same width goes
		// to the left container, the back label and the save label.
		int backWidth = mContext
				.getResources()
				.getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;

		LinearLayout navLayout = (LinearLayout) mNav
				.findViewById(R.id.nav_layout_left);
		// Each LayoutParams cast must match the class of that view's parent, or a
		// ClassCastException is thrown here.
		RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
		navParams.width = backWidth;
		navLayout.setLayoutParams(navParams);

		android.widget.LinearLayout.LayoutParams backParams = (android.widget.LinearLayout.LayoutParams) back
				.getLayoutParams();
		backParams.width = backWidth;
		back.setLayoutParams(backParams);

		android.widget.RelativeLayout.LayoutParams saveParams = (android.widget.RelativeLayout.LayoutParams) save
				.getLayoutParams();
		saveParams.width = backWidth;
		save.setLayoutParams(saveParams);

	}

	/**
	 * Leaves meEntity null when the fragment has no arguments.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			meEntity = (YSMeEntity) bundle
					.getParcelable("meEntity");
		}
	}

	/**
	 * A field that is null or empty leaves its text view with the layout's default text; height
	 * and weight get unit suffixes, so "175" shows as "175cm" and "60" as "60kg".
	 */
	private void initViewData() {
		editIntro.setText(meEntity.intro);
		// The right nav area is shown while the intro field has focus and hidden again as soon as
		// focus leaves it.
		editIntro.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					save_layout.setVisibility(View.VISIBLE);
				} else {
					save_layout.setVisibility(View.GONE);
				}

			}
		});
		if (meEntity.gender != null) {
			txtGender.setText(meEntity.gender.sexStr);
		}

		if (!TextUtils.isEmpty(meEntity.birth)) {
			// DateUtil.strToDateBirth turns the stored birth value into the text shown here and
			// used to prefill the birth dialog.
			txtBirth.setText(DateUtil.strToDateBirth(meEntity.birth));
		}
		if (!TextUtils.isEmpty(meEntity.height)) {
			txtHeight.setText(meEntity.height + "cm");
		}
		if (!TextUtils.isEmpty(meEntity.weight)) {
			txtWeight.setText(meEntity.weight + "kg");
		}

		if (!TextUtils.isEmpty(meEntity.province)) {
			txtProvince.setText(meEntity.province);
		}
		if (!TextUtils.isEmpty(meEntity.city)) {
			txtCity.setText(meEntity.city);
		}

		if (!TextUtils.isEmpty(meEntity.site)) {
			txtSite.setText(meEntity.site);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.user_mine_gender:
			refreshGender();
			break;
		case R.id.user_mine_birth:
			refreshBirth();
			break;
		case R.id.user_mine_height:
			refreshHeight();
			break;
		case R.id.user_mine_weight:
			refreshWeight();
			break;
		case R.id.user_mine_province:
			refreshProvince();
			break;
		case R.id.user_mine_city:
			refreshCity();
			break;
		case R.id.user_mine_site:
			refreshSite();
			break;
		case R.id.nav_layout_left:
			onBack(R.anim.next_right_out);
			break;
		case R.id.nav_layout_right:
			refreshIntro();
			break;

		default:
			break;
		}
	}

	/**
	 * Captures the intro text at tap time and sends it; because the field already shows that text,
	 * a success only updates meEntity and the local copy and leaves the view as it is.
	 */
	private void refreshIntro() {
		final String intro = editIntro.getText().toString();
		LoadDialog.getInstance(null)
				.setLoadText(R.string.dialog_wait_to_request).show();
		meEntity.loadMeRefreshIntro(intro, new YSJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The loader is dismissed before the response is read, and the failure callback
				// dismisses it too, so it closes whichever way the request ends.
				LoadDialog.getInstance(null).dismiss();
				// optBoolean and optString fall back to false and an empty string when a key is
				// absent, so a reply without "success" takes the failure branch.
				boolean success = response.optBoolean("success");
				String message = response.optString("message");

				if (success) {
					ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley)
							.setToastText(message).show();

					meEntity.intro = intro;
					// The key passed to updateLocalMeDetail names the field; the keys used in this
					// class are intro, birth, height, weight, province, city, site and gender.
					meEntity.updateLocalMeDetail("intro", intro);

				} else {
					ToastDialog.getInstance(null).setToastText(message).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LoadDialog.getInstance(null).dismiss();
				// The base handler's failure handling runs after the loader is already gone.
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

	/**
	 * Builds a two-entry menu from parallel arrays indexed alike, 0 for male and 1 for female;
	 * names, icons, colours, ids and select flags must keep the same length and order.
	 */
	private void refreshGender() {
		final String[] names = {
				YSUserEntity.USER_GENDER_ENUM.MALE.sexStr,
				YSUserEntity.USER_GENDER_ENUM.FEMALE.sexStr };
		final int[] colors = { Color.WHITE, Color.WHITE };
		final int[] ress = { R.drawable.pf_male, R.drawable.pf_female };
		final int[] ids = { R.id.id_morelayout_user_data_01,
				R.id.id_morelayout_user_data_02 };
		final boolean[] boolSelect = { true, true };
		// The menu is shown first and the click listener is attached afterwards; taps are told
		// apart by item id, and any other id is ignored.
		MoreDialog.getInstance(null)
				.resetMenuDialogButton(R.string.me_personal_gender_title,
						names, ress, colors, ids, boolSelect).show();

		MoreDialog.getInstance(null).setMoreOnClickListener(
				new MoreDialog.MoreOnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.id_morelayout_user_data_01:
							MoreDialog.getInstance(null).dismiss();
							// The request is posted 200 ms after the menu's dismiss call, so the
							// load dialog opens after the menu has been told to close.
							txtGender.postDelayed(new Runnable() {
								@Override
								public void run() {
									postRefreshGender(YSUserEntity.USER_GENDER_ENUM.MALE.sexOrdinal);
								}
							}, 200L);

							break;
						case R.id.id_morelayout_user_data_02:
							MoreDialog.getInstance(null).dismiss();
							txtGender.postDelayed(new Runnable() {
								@Override
								public void run() {
									postRefreshGender(YSUserEntity.USER_GENDER_ENUM.FEMALE.sexOrdinal);
								}
							}, 200L);

							break;

						default:
							break;
						}

					}
				});
	}

	/**
	 * Opens an edit dialog prefilled with the birth date as formatted by DateUtil.strToDateBirth,
	 * and sends the entry when the right button is pressed.
	 */
	private void refreshBirth() {

		final EditDialog dialog = new EditDialog(mContext);
		dialog.setTitleText(R.string.me_personal_birth_title);
		dialog.setIntroText(R.string.me_personal_birth_intro);
		dialog.setEditHint(R.string.app_str_null);
		dialog.setEditText(DateUtil.strToDateBirth(meEntity.birth));
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {

			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				// The dialog is dismissed before the input is read and checked, so a rejected
				// entry also closes it and the user has to tap the row again.
				dialog.dismiss();
				final String birth = dialog.getEditContent();
				if (!TextUtils.isEmpty(birth)) {
					// A non-empty date that fails the check returns after its toast. An empty
					// entry falls through and is sent to clear the birth date.
					if (!DateUtil.checkBirthDay(birth)) {
						return;
					}
				}

				LoadDialog.getInstance(null)
						.setLoadText(R.string.dialog_wait_to_request).show();
				meEntity.loadMeRefreshBirth(birth,
						new YSJsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response
										.optBoolean("success");
								String message = response.optString("message");

								if (success) {
									ToastDialog
											.getInstance(null)
											.setIcon(R.drawable.ys_smiley)
											.setToastText(message).show();

									// An empty entry shows the "none" string and stores "" in the
									// entity and the local copy; otherwise the entered text is
									// shown as typed, not passed through strToDateBirth as in
									// initViewData.
									if (TextUtils.isEmpty(birth)) {
										txtBirth.setText(R.string.me_personal_none);

										meEntity.birth = "";
										meEntity.updateLocalMeDetail("birth",
												"");

									} else {
										txtBirth.setText(birth);

										meEntity.birth = birth;
										meEntity.updateLocalMeDetail("birth",
												birth);
									}

								} else {
									ToastDialog.getInstance(null)
											.setToastText(message).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								LoadDialog.getInstance(null).dismiss();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

						});

			}
		});
		dialog.show();
	}

	/**
	 * Height editor with a numeric keyboard from setEditNumber; the content is still checked with
	 * StringUtil.isNumeric, so "175" is sent while "17a" shows the height error toast and sends
	 * nothing. An empty entry skips the check and clears the height.
	 */
	private void refreshHeight() {
		final EditDialog dialog = new EditDialog(mContext);
		dialog.setTitleText(R.string.me_personal_height_title);
		dialog.setIntroText(R.string.me_personal_height_intro);
		dialog.setEditHint(R.string.app_str_null);
		dialog.setEditText(meEntity.height);
		dialog.setEditNumber();
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {

			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();
				final String height = dialog.getEditContent();
				if (!TextUtils.isEmpty(height)) {
					if (!StringUtil.isNumeric(height)) {
						ToastDialog.getInstance(null)
								.setToastText(R.string.me_personal_height_error)
								.show();
						return;
					}
				}

				LoadDialog.getInstance(null)
						.setLoadText(R.string.dialog_wait_to_request).show();
				meEntity.loadMeRefreshHeight(height,
						new YSJsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response
										.optBoolean("success");
								String message = response.optString("message");

								if (success) {
									ToastDialog
											.getInstance(null)
											.setIcon(R.drawable.ys_smiley)
											.setToastText(message).show();

									// Matches initViewData's display: "175" becomes "175cm" and an
									// empty value becomes the "none" string, while meEntity and
									// the local copy hold the bare number or "".
									if (TextUtils.isEmpty(height)) {
										txtHeight
												.setText(R.string.me_personal_none);

										meEntity.height = "";
										meEntity.updateLocalMeDetail("height",
												"");

									} else {
										txtHeight.setText(height + "cm");

										meEntity.height = height;
										meEntity.updateLocalMeDetail("height",
												height);
									}

								} else {
									ToastDialog.getInstance(null)
											.setToastText(message).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								LoadDialog.getInstance(null).dismiss();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

						});

			}
		});
		dialog.show();
	}

	/**
	 * Same flow as refreshHeight but for weight, with its own error string and the "kg" suffix, so
	 * "60" is saved as "60" and shown as "60kg".
	 */
	private void refreshWeight() {
		final EditDialog dialog = new EditDialog(mContext);
		dialog.setTitleText(R.string.me_personal_weight_title);
		dialog.setIntroText(R.string.me_personal_weight_intro);
		dialog.setEditHint(R.string.app_str_null);
		dialog.setEditText(meEntity.weight);
		dialog.setEditNumber();
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {

			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();
				final String weight = dialog.getEditContent();
				if (!TextUtils.isEmpty(weight)) {
					if (!StringUtil.isNumeric(weight)) {
						ToastDialog.getInstance(null)
								.setToastText(R.string.me_personal_weight_error)
								.show();
						return;
					}
				}

				LoadDialog.getInstance(null)
						.setLoadText(R.string.dialog_wait_to_request).show();
				meEntity.loadMeRefreshWeight(weight,
						new YSJsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response
										.optBoolean("success");
								String message = response.optString("message");

								if (success) {
									ToastDialog
											.getInstance(null)
											.setIcon(R.drawable.ys_smiley)
											.setToastText(message).show();

									if (TextUtils.isEmpty(weight)) {
										txtWeight
												.setText(R.string.me_personal_none);

										meEntity.weight = "";
										meEntity.updateLocalMeDetail("weight",
												"");

									} else {
										txtWeight.setText(weight + "kg");

										meEntity.weight = weight;
										meEntity.updateLocalMeDetail("weight",
												weight);
									}

								} else {
									ToastDialog.getInstance(null)
											.setToastText(message).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								LoadDialog.getInstance(null).dismiss();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

						});

			}
		});
		dialog.show();
	}

	/**
	 * Province has no client-side check: any text, including an empty entry that clears the value,
	 * is sent exactly as entered.
	 */
	private void refreshProvince() {
		final EditDialog dialog = new EditDialog(mContext);
		dialog.setTitleText(R.string.me_personal_province_title);
		dialog.setIntroText(R.string.me_personal_province_intro);
		dialog.setEditHint(R.string.app_str_null);
		dialog.setEditText(meEntity.province);
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {

			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();
				final String province = dialog.getEditContent();

				LoadDialog.getInstance(null)
						.setLoadText(R.string.dialog_wait_to_request).show();
				meEntity.loadMeRefreshProvince(province,
						new YSJsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response
										.optBoolean("success");
								String message = response.optString("message");

								if (success) {
									ToastDialog
											.getInstance(null)
											.setIcon(R.drawable.ys_smiley)
											.setToastText(message).show();

									// Empty shows the "none" string and stores ""; otherwise the
									// text is shown and stored unchanged.
									if (TextUtils.isEmpty(province)) {
										txtProvince
												.setText(R.string.me_personal_none);

										meEntity.province = "";
										meEntity.updateLocalMeDetail(
												"province", "");

									} else {
										txtProvince.setText(province);

										meEntity.province = province;
										meEntity.updateLocalMeDetail(
												"province", province);
									}

								} else {
									ToastDialog.getInstance(null)
											.setToastText(message).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								LoadDialog.getInstance(null).dismiss();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

						});

			}
		});
		dialog.show();
	}

	/**
	 * Same as refreshProvince but for the city field: no check, and an empty entry clears the
	 * value.
	 */
	private void refreshCity() {
		final EditDialog dialog = new EditDialog(mContext);
		dialog.setTitleText(R.string.me_personal_city_title);
		dialog.setIntroText(R.string.me_personal_city_intro);
		dialog.setEditHint(R.string.app_str_null);
		dialog.setEditText(meEntity.city);
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {

			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();
				final String city = dialog.getEditContent();

				LoadDialog.getInstance(null)
						.setLoadText(R.string.dialog_wait_to_request).show();
				meEntity.loadMeRefreshCity(city,
						new YSJsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response
										.optBoolean("success");
								String message = response.optString("message");

								if (success) {
									ToastDialog
											.getInstance(null)
											.setIcon(R.drawable.ys_smiley)
											.setToastText(message).show();

									if (TextUtils.isEmpty(city)) {
										txtCity.setText(R.string.me_personal_none);

										meEntity.city = "";
										meEntity.updateLocalMeDetail("city", "");

									} else {
										txtCity.setText(city);

										meEntity.city = city;
										meEntity.updateLocalMeDetail("city",
												city);
									}

								} else {
									ToastDialog.getInstance(null)
											.setToastText(message).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								LoadDialog.getInstance(null).dismiss();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

						});

			}
		});
		dialog.show();
	}

	private void refreshSite() {
		final EditDialog dialog = new EditDialog(mContext);
		dialog.setTitleText(R.string.me_personal_site_title);
		dialog.setIntroText(R.string.me_personal_site_intro);
		dialog.setEditHint(R.string.app_str_null);
		dialog.setEditText(meEntity.site);
		dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {

			@Override
			public void setLeftBtnClickListener() {
				dialog.dismiss();
			}

			@Override
			public void setRightBtnClickListener() {
				dialog.dismiss();
				final String site = dialog.getEditContent();
				Matcher matcher = patten_url.matcher(site);
				if (!TextUtils.isEmpty(site) && !matcher.find()) {
					ToastDialog.getInstance(null).setToastText("个人站点格式不正确")
							.show();
					return;
				}

				meEntity.loadMeRefreshSite(site,
						new YSJsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								LoadDialog.getInstance(null).dismiss();
								boolean success = response
										.optBoolean("success");
								String message = response.optString("message");

								if (success) {
									ToastDialog
											.getInstance(null)
											.setIcon(R.drawable.ys_smiley)
											.setToastText(message).show();

									// Empty shows the "none" string and stores ""; otherwise the
									// site text is shown and stored as entered.
									if (TextUtils.isEmpty(site)) {
										txtSite.setText(R.string.me_personal_none);

										meEntity.site = "";
										meEntity.updateLocalMeDetail("site", "");

									} else {
										txtSite.setText(site);

										meEntity.site = site;
										meEntity.updateLocalMeDetail("site",
												site);
									}

								} else {
									ToastDialog.getInstance(null)
											.setToastText(message).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								LoadDialog.getInstance(null).dismiss();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

						});

			}
		});
		dialog.show();
	}

	/**
	 * Sends the chosen gender value; on success the view and entity are set by comparing against
	 * the literal 1 rather than an enum value, so 1 maps to MALE and any other value maps to
	 * FEMALE.
	 */
	private void postRefreshGender(final int val) {
		LoadDialog.getInstance(null)
				.setLoadText(R.string.dialog_wait_to_request).show();
		meEntity.loadMeRefreshGender(val, new YSJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				LoadDialog.getInstance(null).dismiss();
				boolean success = response.optBoolean("success");
				String message = response.optString("message");

				if (success) {
					ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley)
							.setToastText(message).show();

					if (val == 1) {
						txtGender.setText(YSUserEntity.USER_GENDER_ENUM.MALE.sexStr);

						meEntity.gender = YSUserEntity.USER_GENDER_ENUM.MALE;
						meEntity.updateLocalMeDetail("gender",
								meEntity.gender.sexOrdinal);

					} else {
						txtGender.setText(YSUserEntity.USER_GENDER_ENUM.FEMALE.sexStr);

						meEntity.gender = YSUserEntity.USER_GENDER_ENUM.FEMALE;
						meEntity.updateLocalMeDetail("gender",
								meEntity.gender.sexOrdinal);
					}

				} else {
					ToastDialog.getInstance(null).setToastText(message).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LoadDialog.getInstance(null).dismiss();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Returns true only when v is an EditText and the touch is neither strictly inside v's bounds
	 * nor in the right half of the top nav_bar_height pixels; any other view gives false.
	 */
	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// getLocationInWindow fills the array with the view's position, and bottom and right
			// add its size. For example, left 0, top 300, width 600 and height 100 give the box
			// 0..600 by 300..400, so (50, 350) is inside and (50, 450) is not; the tests are
			// strict, so a touch exactly on an edge counts as outside.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// The second test keeps the save button usable: with nav_bar_height 146 and
			// MOBSCREENWIDTH 1080, a touch at (900, 100) returns false even though it is outside
			// the field.
			if ((event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
					|| (nav_bar_height > event.getY() && CommonConstant.MOBSCREENWIDTH / 2 < event
							.getX())) {
				// touch inside the EditText or on the save button area
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has no anchors, so with find() it matches the scheme text at any position in the entry.
	 */
	private final Pattern patten_url = Pattern.compile("(http://|https://)");
}
