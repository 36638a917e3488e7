/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): SocializeEntity, the service entity a
 * SocializeClientListener is answered with.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
