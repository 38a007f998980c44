/*
 * Keeps one process-wide SEN login state: a ticket or NPAM3 access token held in memory, plus a
 * login flag, username and token expiry persisted in Settings. Storing either credential sets the
 * expiry one day ahead and schedules a task that tells listeners ticketExpired once that time has
 * passed. setLoggedIn then resolves a username from the token's JWT payload or from the single
 * device account and notifies listeners. setLoggedOut clears the in-memory credentials and the
 * flag.
 */
package com.velnenor.trackidcommon.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SENHelper {

    public static final String SEN_ACCOUNT_TYPE = "com.sony.snei.np.android.account";
    public static final String SERVICE_ID = "IS9105-NPIA09028_00";
    public static final String SERVICE_ENTITY = "urn:service-entity:np";

    private static final long ONE_DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);
    private static final String KEY_JWT_USER_ID = "user_id";
    private static final String JWT_DELIMITER = ".";
    private static final String CHARSET_UTF_8 = "UTF-8";

    private final OAuthClient npam3ClientData = OAuthClient.NPAM3;

    private byte[] ticketData;
    private String username;
    private String npam3AccessToken;
    /**
     * Picks which credential setLoggedIn uses to find the username; the credential kind stored
     * last wins.
     */
    private boolean isNpam3;
    /**
     * Each store schedules a new task without cancelling older ones, but every task re-checks
     * isTicketExpired when it runs, so an older one fires nothing if a later store moved the
     * expiry forward.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);

    /**
     * Copy-on-write lets the scheduler thread notify listeners while others add or remove them;
     * each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<LoggedInStatusListener> statusListeners =
            new CopyOnWriteArrayList<LoggedInStatusListener>();

    public interface LoggedInStatusListener {
        void loggedStatusChanged(boolean isLogged);
        void ticketExpired();
    }

    private SENHelper() {
    }

    public static SENHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The instance is built on first getInstance call, and class initialisation makes that
     * thread-safe.
     */
    private static class Holder {
        private final static SENHelper INSTANCE = new SENHelper();
    }

    public void storeTicket(byte[] ticket) {
        this.isNpam3 = false;
        // A null ticket keeps the previous bytes but still switches to ticket mode and resets the
        // expiry.
        if (ticket != null) {
            // Copied so later changes to the caller's array cannot alter the stored ticket;
            // getTicket copies again on the way out.
            this.ticketData = ticket.clone();
        }
        storeNextTicketUpdateTime();
    }

    public void storeNpam3AccessToken(String accessToken) {
        this.npam3AccessToken = accessToken;
        this.isNpam3 = true;
        storeNextTicketUpdateTime();
    }

    public byte[] getTicket() {
        return ticketData != null ? ticketData.clone() : null;
    }

    public OAuthClient getNpam3ClientData() {
        return this.npam3ClientData;
    }

    /**
     * Reads only the persisted flag, so after a process restart it can be true while no ticket is
     * held in memory.
     */
    public static boolean isLoggedIn() {
        return Settings.getBool("sen-login-status");
    }

    public static void setLoggedIn(boolean status) {
        Settings.setBool("sen-login-status", status);
    }

    public String getAccessToken() {
        byte[] ticketDataLocal = getTicket();
        // URL_SAFE encodes with '-' and '_' in place of '+' and '/'.
        return ticketDataLocal != null ? Base64.encodeToString(ticketDataLocal, Base64.URL_SAFE) : null;
    }

    public String getNpam3AccessToken() {
        return this.npam3AccessToken;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns true only when a non-empty username is found; on failure the persisted flag is left
     * as it was and no listener is called.
     */
    public boolean setLoggedIn() {
        boolean isLoggedIn = true;

        String username = null;
        if (isNpam3) {
            username = getUserIdFromNpam3AccessToken();
        } else {
            Account[] senAccounts = AccountManager.get(AppContext.get())
                    .getAccountsByType(SEN_ACCOUNT_TYPE);
            // Exactly one account is required: zero or several leave the username null, so login
            // fails.
            if (senAccounts != null && senAccounts.length == 1) {
                username = senAccounts[0].name;
            }
        }

        if (!TextUtils.isEmpty(username)) {
            Settings.setString("account-user-name", username);
            setLoggedIn(true);
            this.username = username;
            // Listeners run synchronously on the caller's thread.
            notifyStatusListeners(true);
        } else {
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    /**
     * The stored expiry survives logout; removeExpirationTime clears it separately.
     */
    public void setLoggedOut() {
        setLoggedIn(false);
        this.username = null;
        this.ticketData = null;
        this.npam3AccessToken = null;
        notifyStatusListeners(false);
    }

    public void addStatusListener(LoggedInStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(LoggedInStatusListener listener) {
        statusListeners.remove(listener);
    }

    private void notifyStatusListeners(boolean isLoggedIn) {
        for (LoggedInStatusListener listener : statusListeners) {
            listener.loggedStatusChanged(isLoggedIn);
        }
    }

    private void storeNextTicketUpdateTime() {
        long currentTime = System.currentTimeMillis();
        // For example, storing at 1,000 ms sets the expiry to 86,401,000 ms.
        currentTime += ONE_DAY_IN_MILLIS;
        Settings.setLong("sen-token-expiration", currentTime);
        registerExpirationTask();
    }

    private long getNextTicketUpdateTime() {
        return Settings.getLong("sen-token-expiration");
    }

    /**
     * Reads the persisted expiry, so it can re-arm the check after a restart; a stored value of
     * zero or less schedules nothing.
     */
    public void registerExpirationTask() {
        long nextExpirationTime = getNextTicketUpdateTime();
        if (nextExpirationTime > 0) {
            long now = System.currentTimeMillis();
            long millis = nextExpirationTime - now;
            // For example, an expiry 5,000 ms ahead runs the task in 5,000 ms, while one already
            // past notifies at once on the caller's thread.
            if (millis > 0) {
                Runnable expirationTask = new Runnable() {
                    @Override
                    public void run() {
                        if (isTicketExpired()) {
                            for (LoggedInStatusListener listener : statusListeners) {
                                listener.ticketExpired();
                            }
                        }
                    }
                };
                if (scheduler != null) {
                    scheduler.schedule(expirationTask, millis, TimeUnit.MILLISECONDS);
                }
            } else if (isTicketExpired()) {
                for (LoggedInStatusListener listener : statusListeners) {
                    listener.ticketExpired();
                }
            }
        }
    }

    public boolean isTicketExpired() {
        long now = System.currentTimeMillis();
        long expirationTime = Settings.getLong("sen-token-expiration");
        // A value of zero or less never counts as expired, and the expiry moment itself already
        // does.
        return expirationTime > 0 && now >= expirationTime;
    }

    public void removeExpirationTime() {
        Settings.removePreference("sen-token-expiration");
    }

    public boolean isNpam3() {
        return isNpam3;
    }

    // Reads the user id from the payload part of the NPAM3 JWT access token
    private String getUserIdFromNpam3AccessToken() {
        String userId = null;
        if (!TextUtils.isEmpty(this.npam3AccessToken)) {
            // split takes a regex, so the dot must be quoted or it would match every character.
            String[] parts = npam3AccessToken.split(Pattern.quote(JWT_DELIMITER));
            // A JWT has header, payload and signature parts; any other count yields null.
            if (parts.length == 3) {
                try {
                    // A missing user_id key throws JSONException, which is caught, so null is
                    // returned.
                    String data = new String(Base64.decode(parts[1], Base64.URL_SAFE), CHARSET_UTF_8);
                    JSONObject json = new JSONObject(data);
                    userId = json.getString(KEY_JWT_USER_ID);
                } catch (UnsupportedEncodingException e) {
                    Log.d("Decoding ticket failed: " + e.getMessage());
                } catch (JSONException e) {
                    Log.d("JSON parse error: " + e.getMessage());
                }
            }
        }
        return userId;
    }
}
