package zone.yes.control.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the app's live activities so that one, or every one of a class, can be closed from
 * anywhere (e.g. the camera screens after a publish).
 */
public class AppManager {
    public static final String TAG = AppManager.class.getName();

    private static AppManager instance;
    private final Stack<Activity> mActivityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !mActivityStack.contains(activity)) {
            mActivityStack.add(activity);
        }
    }

    /**
     * Removes the activity from the stack and finishes it unless it is finishing already.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every live activity of the class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
