/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): SocializeException, a failed sign-in.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
