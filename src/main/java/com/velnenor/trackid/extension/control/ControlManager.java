package com.velnenor.trackid.extension.control;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Messenger;

import com.velnenor.smartwear.swr30.Control;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Extension Manager class. Handles the set of viewer controls.
 * <p>
 * Each sub class needs to be constructed in such a way that it can be created through reflection by
 * the Manager class, like the example below:
 *
 * <pre>
 * public ControlManaged(Context context, String controlInstanceId, Messenger messenger,
 *         ControlManager controlManager, Intent intent) {
 * </pre>
 * <p>
 * The abstract methods should be implemented
 */
public abstract class ControlManager extends Control {

    private static final String LOG_TAG = ControlManager.class.getSimpleName();

    private final Messenger mMessengerToHostApp;
    /**
     * Flag for check if the control is alive.
     */
    private boolean mIsAlive = true;

    /**
     * Broadcast receiver for the intents of the registered filter.
     */
    private final ExtensionBroadcastReceiver mReceiver;

    /**
     * The current control.
     */
    protected Control mCurrentControl = null;

    /**
     * The intent of the previous control that was shown on the screen.
     */
    private Intent mPreviousControl = null;

    /**
     * Get the initial Intent to start the control manager with.
     *
     * @return Intent object representing the first activity to open
     */
    public abstract Intent getIntialControl();

    /**
     * Get the shortest length of the display
     *
     * @return the value in pixel for the shortest dimension
     */
    public abstract int getDisplayShortest();

    /**
     * Get the longest length of the display
     *
     * @return the value in pixel for the longest dimension
     */
    public abstract int getDisplayLongest();

    /**
     * Check if control is alive
     *
     * @return true if alive or false if not
     */
    public boolean isAlive() {
        return mIsAlive;
    }

    /**
     * Default constructor. The first control started is the one returned by
     * {@link #getIntialControl()}.
     *
     * @param context              the Context where the layout will be inflated
     * @param controlInstanceId    the identifier for this control instance
     * @param controlThisBelongsTo Messenger instance for communicating with the host application
     */
    public ControlManager(Context context, String controlInstanceId, Messenger controlThisBelongsTo) {
        super(context, controlInstanceId, controlThisBelongsTo);
        mMessengerToHostApp = controlThisBelongsTo;
        mReceiver = new ExtensionBroadcastReceiver();
    }

    /**
     * Start control.
     *
     * @param intent The Intent of the control to start.
     */
    public void startControl(Intent intent, boolean addToBackStack) {
        // addToBackStack is ignored; this behaves the same as startControl(Intent).
        startControl(intent);
    }

    /**
     * Start control.
     *
     * @param intent The Intent of the control to start.
     */
    public void startControl(Intent intent) {
        // If creation fails, null is passed on and the current control stays on screen.
        final Control controlToStart = createControl(intent);
        startControl(controlToStart);
    }

    /**
     * Creates a control object from the intent passed to the startControl call
     *
     * @param controlIntent the intent see also {@link ControlManager#startControl(android.content.Intent, boolean)}
     * @return newly created control
     */
    private Control createControl(Intent controlIntent) {
        Control controlToStart = null;

        // The intent must name an explicit component. Without one, getComponent returns null and
        // the resulting NullPointerException is not among the exceptions caught below.
        ComponentName component = controlIntent.getComponent();
        try {
            String className = component.getClassName();
            Log.d(LOG_TAG, "Class name:" + className);
            @SuppressWarnings("rawtypes")
            Class classToConstruct = Class.forName(className);

            // getConstructor finds only public constructors. The target class must declare exactly
            // (Context, String, Messenger, ControlManager, Intent).
            @SuppressWarnings("unchecked")
            Constructor constructor =
                    classToConstruct.getConstructor(Context.class, String.class, Messenger.class,
                            ControlManager.class, Intent.class);
            if (constructor != null) {
                Object newControl = constructor.newInstance(getContext(), getControlInstanceId(),
                        mMessengerToHostApp, this, controlIntent);
                // Rejects a class that can be built but is not a Control.
                if (newControl instanceof Control) {
                    controlToStart = (Control) newControl;
                } else {
                    Log.w(LOG_TAG, "Created object not a ManagedControlException");
                }
            }
        } catch (SecurityException e) {
            // Every reflection failure is logged and swallowed, and the method then returns null.
            Log.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (InstantiationException e) {
            Log.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (InvocationTargetException e) {
            // Wraps any exception thrown inside the control's own constructor, for example while
            // inflating its layout.
            Log.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        }

        return controlToStart;
    }

    /**
     * Start the control
     *
     * @param controlToStart the control to start
     */
    protected void startControl(Control controlToStart) {
        // A null control is ignored, so a failed creation keeps the current control running.
        if (controlToStart != null) {
            // The old control is closed first, so it gets onStop and onRemoved and its intent
            // becomes the previous control.
            closeCurrentControl();
            mCurrentControl = controlToStart;
            if (mCurrentControl != null) {
                // The new control gets onAdded before onStart.
                mCurrentControl.onAdded();
                mCurrentControl.onStart();
            }
        }
    }

    /**
     * Closes the current control
     */
    protected void closeCurrentControl() {
        if (mCurrentControl != null) {
            if (mCurrentControl instanceof ControlManaged) {
                ControlManaged managedControl = (ControlManaged) mCurrentControl;
                // Only ControlManaged instances expose their intent. For other controls
                // mPreviousControl keeps its earlier value.
                mPreviousControl = managedControl.getIntent();
            }
            if (mCurrentControl != null) {
                // mCurrentControl is not cleared here; the caller overwrites it right after.
                mCurrentControl.onStop();
                mCurrentControl.onRemoved();
            }
        }
    }

    /**
     * Returns the intent that was used to start the previous control that was visible
     *
     * @return The intent of the previous visible control
     */
    public Intent getPreviousControl() {
        return mPreviousControl;
    }

    @Override
    public void onBatteryStatus(boolean hostDeviceIsCharging, int batteryLevelInPercent) {
        // Host callbacks go to the current control and are dropped while none exists.
        if (mCurrentControl != null) {
            mCurrentControl.onBatteryStatus(hostDeviceIsCharging, batteryLevelInPercent);
        }
    }

    @Override
    public void onAdded() {
        if (mCurrentControl != null) {
            mCurrentControl.onAdded();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (mCurrentControl != null) {
            mCurrentControl.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void onKey(int action, long timeStamp) {
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, timeStamp);
        }
    }

    @Override
    public void onSetAlarmResult(int resultCode) {
        if (mCurrentControl != null) {
            mCurrentControl.onSetAlarmResult(resultCode);
        }
    }

    @Override
    public void onTap(long timeStamp) {
        if (mCurrentControl != null) {
            mCurrentControl.onTap(timeStamp);
        }
    }

    @Override
    public void onStart() {
        if (mReceiver != null) {
            // Registered on every start and paired with the unregister call in onStop.
            mReceiver.registerReceivers(registerIntentFilter());
        }
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
        // Only the first start creates the initial control. startControl already calls onStart on
        // it, so the check comes after the resume above.
        if (mCurrentControl == null) {
            startControl(getIntialControl(), true);
        }
    }

    @Override
    public void onStop() {
        // Unregister the broadcast receiver
        if (mReceiver != null) {
            // Stops broadcasts reaching the current control while the manager is stopped.
            mReceiver.unregisterReceivers();
        }
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onRemoved() {
        if (mCurrentControl != null) {
            mCurrentControl.onRemoved();
        }
        // Nothing here sets this back to true after removal.
        mIsAlive = false;
    }

    /**
     * Override this to register to various intents
     *
     * @return return the filter containing the intents you want to listen for
     */
    protected IntentFilter registerIntentFilter() {
        // The default null filter means no receiver is registered.
        return null;
    }

    /**
     * Overrider with your custom handling for broadcasts received
     *
     * @param intent The intent representing the broadcasts
     */
    protected void handleBroadcast(Intent intent) {
    }

    /**
     * Class for handling receivers in ControlManager.
     */
    private class ExtensionBroadcastReceiver extends BroadcastReceiver {

        private IntentFilter mIntentFilter;

        /**
         * Registers the broadcast receiver.
         *
         * @param intentFilter Filter fired intent events.
         */
        public void registerReceivers(IntentFilter intentFilter) {
            // A null filter skips registration and leaves any earlier filter in place.
            if (intentFilter != null) {
                mIntentFilter = intentFilter;
                // From TIRAMISU the export flag can be passed. RECEIVER_NOT_EXPORTED limits
                // delivery to broadcasts from this app or the system.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getContext().registerReceiver(this, intentFilter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getContext().registerReceiver(this, intentFilter);
                }
            }
        }

        /**
         * Unregisters the broadcast receiver.
         */
        public void unregisterReceivers() {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so each call must follow a registerReceivers with a filter.
            if (mIntentFilter != null) {
                getContext().unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The manager handles the broadcast first, then the current control if it is a
            // ControlManaged.
            handleBroadcast(intent);
            if (mCurrentControl != null && mCurrentControl instanceof ControlManaged) {
                ControlManaged manager = (ControlManaged) mCurrentControl;
                manager.handleBroadcast(intent);
            }
        }
    }
}
