// Stand-in for the Dropbox SDK's shared HTTP requestor (called as a.b_2.c); nothing goes over the
// network here.
package com.dropbox.core.a;

public class b_2 {
    public static final b_2 c = new b_2();
}
