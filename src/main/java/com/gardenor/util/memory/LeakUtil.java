package com.gardenor.util.memory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.UserManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.gardenor.util.primitives.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Common memory leak fixes applicable on a given context and its activities.
 * <br/>Typically you should call them as early as possible in the application lifecycle, mainly when getting a reference to a new context (activity).
 * <br/>
 * <br/>Those fixes are mostly temporary solutions and should be considered as individual workarounds on called context.
 * If you attach listeners to a context, you should remember to detach them when you are no more interested by updates on this context.
 * This one of the major leak source.
 * <br/>
 * <br/>For example, when you register your activity as an event bus listener, remember to unregister it as soon as you don't want updates anymore (typically in onDestroy, onPause or onDetach)
 * <br/>
 */
@SuppressWarnings({"deprecation", "RedundantSuppression"})
public final class LeakUtil {

    // Compared with Build.MANUFACTURER using a case-sensitive equals.
    public static final String SAMSUNG = "samsung";
    public static final String LG = "samsung";
    private static final String TAG = "LeakUtil";

    // Static helpers only, so no instances.
    private LeakUtil() { }

    // Each reflection lookup may return null, and the method then stops quietly. Any exception is
    // logged and never thrown to the caller.
    private static void fixActivityChooserLeak(Context context, String classPath, String shareFile) {
        // Fix for: Share feature hold the window
        try {
            Class<?> ActivityChooserModel = ReflectionUtil.getClass(classPath);
            if (ActivityChooserModel != null) {
                Method Activity_get = ReflectionUtil.getMethod(ActivityChooserModel, "get", Context.class, String.class);
                if (Activity_get != null) {
                    Activity_get.setAccessible(true);
                    // The model is fetched with the application context and the history file name,
                    // so no activity is passed into the shared lookup.
                    Object activityChooserModel = Activity_get.invoke(null, context.getApplicationContext(), shareFile);

                    // Nothing to clear if the model was never instantiated
                    if (activityChooserModel != null) {
                        Class<?> OnChooseActivityListenerClass = ReflectionUtil.getSubclass(ActivityChooserModel, "OnChooseActivityListener");
                        if (OnChooseActivityListenerClass != null) {
                            Method setOnChooseActivityListener = ReflectionUtil.getMethod(ActivityChooserModel, "setOnChooseActivityListener", OnChooseActivityListenerClass);
                            if (setOnChooseActivityListener != null) {
                                setOnChooseActivityListener.setAccessible(true);
                                // Wrapped in an array so invoke receives one null argument. A bare
                                // null would be read as an empty argument list.
                                setOnChooseActivityListener.invoke(activityChooserModel, new Object[]{ null });
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, new LeakFixException(e));
        }
    }

    /**
     * Call when an activity is destroyed to clear some reference of this given activity that are cached in the activity manager
     *
     * @param context
     *            The destroyed context.
     */
    public static void fixActivityManagerLeak(Context context) {
        // Runs only on Samsung devices with API 22.
        if (SAMSUNG.equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Fix for: Lollipop series holds the activity
            try {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    Field field = ReflectionUtil.getField(manager.getClass(), "mContext");

                    if (field != null) {
                        int modifiers = field.getModifiers();
                        // Passes only when the STATIC bit is set. Calling get(null) needs a static
                        // field.
                        if((Modifier.STATIC | modifiers) == modifiers) {
                            field.setAccessible(true);
                            // The field is cleared only when it holds this exact context, so a
                            // reference to another context is left in place.
                            if (field.get(null) == context) {
                                field.set(null, null);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    public static void fixBubblePopupHelper() {
        // Runs only on Samsung devices with API 19 to 21. It clears a static helper reference.
        if (SAMSUNG.equals(Build.MANUFACTURER) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> BubblePopupHelper = ReflectionUtil.getClass("android.widget.BubblePopupHelper");
                if (BubblePopupHelper != null) {
                    Field field = ReflectionUtil.getField(BubblePopupHelper, "sHelper");
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    /**
     * Initializes the Samsung clipboard UI manager with the application context
     *
     * @param context
     *            The context whose application context is used
     */
    public static void fixClipboardUIManagerLeak(Context context) {
        // Runs only on Samsung devices with API 19 to 21. The instance is requested with the
        // application context only for the side effect, and the return value is discarded.
        if (SAMSUNG.equals(Build.MANUFACTURER) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> ClipboardUIManager = ReflectionUtil.getClass("android.sec.clipboard.ClipboardUIManager");
                if (ClipboardUIManager != null) {
                    Method ClipboardUIManager_getInstance = ReflectionUtil.getMethod(ClipboardUIManager, "getInstance", Context.class);
                    if (ClipboardUIManager_getInstance != null) {
                        ClipboardUIManager_getInstance.setAccessible(true);
                        ClipboardUIManager_getInstance.invoke(null, context.getApplicationContext());
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    /**
     * Obtains the connectivity manager through the application context
     *
     * @param context The context whose application context is used
     */
    public static void fixConnectivityManagerLeak(Context context) {
        // Runs only up to API 23. The service is obtained through the application context for the
        // side effect only.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    // Flow: a focus change attaches a detach listener to the newly focused view. The detach
    // schedules this object as an idle handler. The idle pass then releases the view held by the
    // input method manager.
    private static class ReferenceCleaner implements MessageQueue.IdleHandler, View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener {
        private static final String TAG = "ReferenceCleaner";
        private final InputMethodManager inputMethodManager;
        private Field mHField;
        private Field mServedViewField;
        private Method mFinishInputLocked;

        public ReferenceCleaner(InputMethodManager inputMethodManager) {
            this.inputMethodManager = inputMethodManager;

            // Any member that cannot be found stays null, and clearInputMethodManagerLeak then
            // does nothing.
            mHField = ReflectionUtil.getField(InputMethodManager.class, "mH");
            if (mHField != null)
                mHField.setAccessible(true);
            mServedViewField = ReflectionUtil.getField(InputMethodManager.class, "mServedView");
            if (mServedViewField != null)
                mServedViewField.setAccessible(true);
            mFinishInputLocked = ReflectionUtil.getMethod(InputMethodManager.class, "finishInputLocked");
            if (mFinishInputLocked != null)
                mFinishInputLocked.setAccessible(true);
        }

        private void clearInputMethodManagerLeak() {
            if (mHField == null || mServedViewField == null || mFinishInputLocked == null) {
                return;
            }
            try {
                //noinspection SynchronizationOnLocalVariableOrMethodParameter
                synchronized (mHField.get(inputMethodManager)) {
                    View servedView = (View) mServedViewField.get(inputMethodManager);
                    if (servedView != null) {
                        // A window visibility of GONE is taken to mean the view is no longer
                        // attached.
                        boolean servedViewAttached = servedView.getWindowVisibility() != View.GONE;
                        if (servedViewAttached) {
                            // The view held by the IMM was replaced without a global focus change. Let's make
                            // sure we get notified when that view detaches.
                            // Avoid double registration.
                            servedView.removeOnAttachStateChangeListener(this);
                            servedView.addOnAttachStateChangeListener(this);
                        } else {
                            // servedView is not attached. Make sure the IMM doesn't leak it.
                            Activity fragmentActivity = extractActivity(servedView.getContext());
                            // With no owning activity or window there is no view to move focus to,
                            // so input is finished directly.
                            if (fragmentActivity == null || fragmentActivity.getWindow() == null) {
                                mFinishInputLocked.invoke(inputMethodManager);
                            } else {
                                View decorView = fragmentActivity.getWindow().peekDecorView();
                                boolean decorViewAttached = decorView.getWindowVisibility() != View.GONE;
                                if (!decorViewAttached) {
                                    mFinishInputLocked.invoke(inputMethodManager);
                                } else {
                                    // Ask the IMM to let go of the inactive view.
                                    decorView.requestFocusFromTouch();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }

        /**
         * Walks the ContextWrapper chain until it finds an Activity. It returns null at an
         * Application, at a context that is not a wrapper, or at a wrapper whose base is itself,
         * which would otherwise loop forever.
         */
        private Activity extractActivity(Context context) {
            while (true) {
                if (context instanceof Application) return null;
                if (context instanceof Activity) return (Activity) context;
                if (!(context instanceof ContextWrapper)) {
                    return null;
                }
                Context newContext = ((ContextWrapper) context).getBaseContext();
                if (newContext == context) return null;
                context = newContext;
            }
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // A null new focus keeps the listener on the previous view.
            if (newFocus == null)
                return;

            if (oldFocus != null) {
                oldFocus.removeOnAttachStateChangeListener(this);
            }

            // A pending idle clear is dropped because a view now holds focus again.
            Looper.myQueue().removeIdleHandler(this);
            newFocus.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {}

        @Override
        public void onViewDetachedFromWindow(View v) {
            // The listener is one-shot per detach. The idle handler is removed before it is added,
            // so at most one is queued.
            v.removeOnAttachStateChangeListener(this);
            Looper.myQueue().removeIdleHandler(this);
            Looper.myQueue().addIdleHandler(this);
        }

        @Override
        public boolean queueIdle() {
            clearInputMethodManagerLeak();
            // Returning false removes the handler after a single run.
            return false;
        }
    }

    /**
     * Clears the choose-activity listener of the share history models
     * @param activity context used to look up the models
     */
    public static void fixActivityChooserLeak(Context activity) {
        // The androidx model is always checked. The framework model is checked only up to API 22.
        fixActivityChooserLeak(activity, "androidx.appcompat.widget.ActivityChooserModel", "share_history.xml");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            fixActivityChooserLeak(activity, "android.widget.ActivityChooserModel", "share_history.xml");
        }
    }

    /**
     * Registers a cleaner that releases the view held by the input method manager once it leaves the window.
     */
    public static void fixFocusedViewLeak(Activity activity) {
        // Runs only on API 19 to 22. The cleaner listens on the root view's tree observer for the
        // activity's lifetime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            InputMethodManager focusedInputMethodManager;
            try {
                focusedInputMethodManager = ((InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE));

                ReferenceCleaner cleaner = new ReferenceCleaner(focusedInputMethodManager);

                activity.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalFocusChangeListener(cleaner);
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    public static void fixLastHoveredView() {
        // Runs only on Samsung devices with API 19 to 21. The static field is cleared for all
        // TextViews.
        if (SAMSUNG.equals(Build.MANUFACTURER) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field field = ReflectionUtil.getField(TextView.class, "mLastHoveredView");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (IllegalAccessException e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    /**
     * Fix memory leak on MediaScannerConnection done actually through the context
     * Fix for: MediaScannerConnection holds the activity
     * Connects and disconnects once with the application context.
     */
    public static void fixMediaScannerConnection(Context context) {
        // Runs only up to API 22. A connection with a null client is opened and closed at once
        // with the application context.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(context.getApplicationContext(), null);
                mediaScannerConnection.connect();
                mediaScannerConnection.disconnect();
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    /**
     * Replaces the saved text of a TextView state by a plain copy
     *
     * @param state
     *            The saved state
     */
    public static Parcelable fixNoCopySpanLeak(Parcelable state) {
        // Runs only up to API 19 and only for TextView.SavedState. Any other state is returned
        // untouched. The same object is returned, changed in place.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && state instanceof TextView.SavedState) {
            try {
                TextView.SavedState textSaved = (TextView.SavedState) state;
                Field text = ReflectionUtil.getField(TextView.SavedState.class, "text");
                if (text != null) {
                    text.setAccessible(true);
                    CharSequence oldText = ((CharSequence) text.get(textSaved));
                    // The SpannableStringBuilder copy does not carry over NoCopySpan spans, so
                    // those spans are dropped from the saved text.
                    SpannableStringBuilder newText = new SpannableStringBuilder(oldText);
                    text.set(textSaved, newText);
                }
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }

        return state;
    }

    public static void fixTextLineLeak() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Class<?> TextLine = ReflectionUtil.getClass("android.text.TextLine");
                if (TextLine != null) {
                    Field sCached = ReflectionUtil.getField(TextLine, "sCached");
                    if (sCached != null) {
                        sCached.setAccessible(true);
                        Object[] cached = (Object[]) sCached.get(null);
                        if (cached != null) {
                            // The entries are nulled in place, so the static field keeps its array
                            // and only the cached references are released.
                            for (int i = 0; i < cached.length; i++) {
                                cached[i] = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    /**
     * Initializes the UserManager with the application context
     *
     * @param context
     *            The context whose application context is used
     */
    public static void fixUserManagerLeak(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Runs only on API 17 to 23. The call happens for its side effect with the application
        // context, and the result is discarded.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && sdkVersion <= Build.VERSION_CODES.M) {
            try {
                Method UserManager_get = ReflectionUtil.getMethod(UserManager.class, "get", Context.class);
                if (UserManager_get != null) {
                    UserManager_get.setAccessible(true);
                    UserManager_get.invoke(null, context.getApplicationContext());
                }
            } catch (Exception e) {
                Log.w(TAG, new LeakFixException(e));
            }
        }
    }

    // Each call returns a new wrapper around the given context.
    public static LeakContextWrapper getLeakFreeContext(Context context) {
        return new LeakContextWrapper(context);
    }

    private static class LeakContextWrapper extends ContextWrapper {
        public LeakContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            // Only the audio service is taken from the application context. Every other service
            // comes from the wrapped context.
            if (Context.AUDIO_SERVICE.equals(name)) {
                return getApplicationContext().getSystemService(name);
            } else {
                return super.getSystemService(name);
            }
        }
    }
}
