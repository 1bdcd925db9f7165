// Stand-in for the ad mediation SDK's start hook `ali.a()`: plain, it counts its calls.
package com.xiaomi.ad.mediation.sdk;

public class ali {
    public static volatile int calls;

    public static void a() {
        calls++;
    }
}
