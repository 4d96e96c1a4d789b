/*
 * Stand-in for the old support library's Fragment (com.android.support, which can't be had beside androidx):
 * Ion names it in an overload of Ion.with, so javac needs the type to pick Ion.with(Context). Nothing uses it.
 */
package android.support.v4.app;

public class Fragment {
}
