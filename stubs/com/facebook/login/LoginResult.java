// Stand-in for Facebook Login (not available here): result of a sign-in; the app reads nothing from it.
package com.facebook.login;

public class LoginResult {
}
