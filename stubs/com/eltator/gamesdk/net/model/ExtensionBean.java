// Stand-in for the maker's game SDK, which can't be had here: only what the app calls.
package com.eltator.gamesdk.net.model;

public class ExtensionBean {
}
