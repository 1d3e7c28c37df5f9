package zone.yes.mclibs.upyun.exception;

/**
 * Failure while preparing an UpYun upload.
 */
public class UpYunException extends Exception {

    public UpYunException(String message) {
        super(message);
    }
}
