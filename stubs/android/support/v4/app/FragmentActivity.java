/*
 * Stand-in for the old support library's FragmentActivity (com.android.support, which can't be had beside androidx):
 * Ion passes one to a Context parameter, so the JVM verifier loads the type when Ion is first used. Nothing uses it.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
