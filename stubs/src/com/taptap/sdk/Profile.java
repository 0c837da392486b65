/* Stand-in for the TapTap login SDK's profile of the signed-in player. */
package com.taptap.sdk;

public class Profile {
    private final String name;

    public Profile(String name) { this.name = name; }

    public String getName() { return name; }
}
