// Stand-in for the Facebook SDK's FacebookException: the error the sign-in and sharing
// stand-ins hand to a FacebookCallback, since those services are not rebuilt here.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
