/*
 * Shows a swipeable tutorial of fifteen pages in a ViewPager with a circle page indicator, and
 * stores a flag in shared preferences that the tutorial was shown. onCreate builds a list of empty
 * placeholder objects whose only job is to set the page count, then hands it to InfoAdapter. The
 * adapter inflates one tutorial_cell layout per position and reveals only the frame for that
 * position. A touch listener on the pager decides whether the parent may take over a drag, based
 * on its direction. The integer "Profile" extra is kept in the type field; onCreate uses it to
 * hide one of the two top buttons, and both exit paths later use it to pick the closing animation.
 */
package br.com.taltetia.screens.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.taltetia.R;
import br.com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page is a separate inflated view rather than a fragment, so the pager state lives entirely
 * in the adapter and the views it adds to the pager.
 */
public class TutorialActivity extends Activity {
    private static final String TAG = "Tutorial";
    /**
     * Copied from the launching intent in onCreate and read again by backAction and onBackPressed.
     * Value 2 selects the slide-down exit; every other value, including the default 0, selects the
     * right-side transitions.
     */
    private int type;

    /**
     * setContentView must run before any findViewById below, or the lookups return null and the
     * following calls throw.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // When the extra is absent the default 0 applies, so a plain launch hides the back button,
        // keeps skip, and exits with the right-side animation.
        type = getIntent().getIntExtra("Profile",0);

        // Values 0 and 2 hide the back button, and any other value (1, 3, negative) hides the skip
        // button, so exactly one of the two is set to GONE on every launch.
        if(type == 0 || type == 2) {
            ImageButton btn = findViewById(R.id.btn_back);
            btn.setVisibility(View.GONE);
        }
        else {
            ImageButton btn = findViewById(R.id.btn_skip);
            btn.setVisibility(View.GONE);
        }

        // The flag is written on every creation, before any page is seen. It is stored as the
        // string "true", not a boolean, so a reader must use getString; calling getBoolean on this
        // key throws ClassCastException.
        SharedPreferences preferences = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("Tutorial2","true");
        // commit writes synchronously and returns only after the value is persisted, so the flag
        // is on disk before the pages are built. Its boolean result is not read.
        ed.commit();

        // The Tutorial objects carry no data; only the list size matters. It feeds getCount, the
        // offscreen limit and the indicator's page number, each giving 15 here. instantiateItem
        // handles positions 0 to 14 only, so a sixteenth entry would get a cell whose frames keep
        // whatever visibility the layout declares.
        List<Tutorial> infoCells = new ArrayList<>();
        Tutorial cell1 = new Tutorial();
        Tutorial cell2 = new Tutorial();
        Tutorial cell3 = new Tutorial();
        Tutorial cell4 = new Tutorial();
        Tutorial cell5 = new Tutorial();
        Tutorial cell6 = new Tutorial();
        Tutorial cell7 = new Tutorial();
        Tutorial cell8 = new Tutorial();
        Tutorial cell9 = new Tutorial();
        Tutorial cell10 = new Tutorial();
        Tutorial cell11 = new Tutorial();
        Tutorial cell12 = new Tutorial();
        Tutorial cell13 = new Tutorial();
        Tutorial cell14 = new Tutorial();
        Tutorial cell15 = new Tutorial();

        infoCells.add(cell1);
        infoCells.add(cell2);
        infoCells.add(cell3);
        infoCells.add(cell4);
        infoCells.add(cell5);
        infoCells.add(cell6);
        infoCells.add(cell7);
        infoCells.add(cell8);
        infoCells.add(cell9);
        infoCells.add(cell10);
        infoCells.add(cell11);
        infoCells.add(cell12);
        infoCells.add(cell13);
        infoCells.add(cell14);
        infoCells.add(cell15);

        // Stored in a field rather than a local because the anonymous touch listener below reads
        // it on every event.
        infoPager = findViewById(R.id.tutorial);
        InfoAdapter adapter =  new InfoAdapter(this, infoCells);
        infoPager.setAdapter(adapter);
        // ViewPager keeps this many pages alive on each side of the current one. With a limit of
        // 15 for 15 pages, every page is instantiated and kept, so ordinary swiping never reaches
        // destroyItem.
        infoPager.setOffscreenPageLimit(infoCells.size());

        // Vertical drags go to the parent, horizontal drags stay with the pager
        infoPager.setOnTouchListener(new View.OnTouchListener() {
            // Measured in raw screen pixels and not scaled by density, so the same 30 px covers a
            // shorter physical distance on denser screens.
            final int dragthreshold = 30;
            // These fields persist in the listener instance between calls. They hold the point
            // recorded at the last ACTION_DOWN, and every MOVE measures from that point.
            int downX, downY;
            public boolean onTouch(View v, MotionEvent e) {

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) e.getRawX();
                        downY = (int) e.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Distances are measured from the down point, not from the previous move.
                        // Example: down at (100,200), move to (110,250) gives dx 10 and dy 50, so
                        // dy wins and passes 30. A move to (160,215) gives dx 60 and dy 15, so dx
                        // wins. Ties, or moves under 30 px, change nothing and leave the earlier
                        // request in force.
                        int distanceX = Math.abs((int)e.getRawX() - downX);
                        int distanceY = Math.abs((int)e.getRawY() - downY);
                        if (distanceY > distanceX && distanceY > dragthreshold) {
                            // Passing false lets the parent intercept again, so a mostly vertical
                            // drag can be taken over by an enclosing scrolling view.
                            infoPager.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        else if (distanceX > distanceY && distanceX > dragthreshold) {
                            // Passing true stops the parent from intercepting for the rest of this
                            // gesture, so the horizontal swipe stays with the pager.
                            infoPager.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, interception is handed back to the parent so the next
                        // gesture starts from the default state.
                        infoPager.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so ViewPager's own onTouchEvent
                // still runs and paging keeps working. This listener only adjusts the parent's
                // interception.
                return false;
            }
        });

        CirclePageIndicator indicador = findViewById(R.id.indicador);
        // Converts dp to pixels. With density 2.0, the radius of 6 below becomes 12 px.
        float density = getResources().getDisplayMetrics().density;
        // Colors are packed as 0xAARRGGBB; the leading FF makes both the unselected page dots and
        // the selected dot fully opaque.
        indicador.setPageColor(0xFF424243);
        indicador.setStrokeWidth(0);
        indicador.setFillColor(0xFFEBBC28);
        indicador.setRadius(6 * density);
        // Taken from the same list size the adapter counts, so the indicator's number matches
        // getCount.
        indicador.forcedMaxPageNumber = infoCells.size();
        // Bound after setAdapter, so the pager the indicator attaches to already has its fifteen
        // pages.
        indicador.setViewPager(infoPager);
    }

    /**
     * Assigned in onCreate; until then it is null, and the touch listener only runs once the pager
     * is on screen, after that assignment.
     */
    private ViewPager infoPager;

    /**
     * A non-static inner class, so each adapter holds a reference to the enclosing activity as
     * well as the context passed in, which here is that same activity.
     */
    public class InfoAdapter extends PagerAdapter {
        private Context context;
        private List<Tutorial> tutoriais;

        public InfoAdapter(Context context, List<Tutorial> tutoriais) {
            this.context = context;
            this.tutoriais = tutoriais;
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

        @Override
        public int getCount() {
            // The page count comes straight from the placeholder list, so changing that list is
            // the only way to change how many pages the pager offers.
            return tutoriais.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // With a null root, the inflated view's own layout_ attributes are dropped; the pager
            // supplies its own layout params when the view is added below.
            ViewGroup cell = (ViewGroup) View.inflate(context, R.layout.tutorial_cell, null);

            // Position p shows framePage(p+1) and hides the other fourteen frames. For example,
            // position 3 shows framePage4. A position outside 0 to 14 matches no case and leaves
            // the inflated visibilities unchanged.
            switch (position){
                case 0:
                    cell.findViewById(R.id.framePage1).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 1:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 2:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 3:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 4:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 5:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 6:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 7:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 8:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 9:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 10:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 11:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 12:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                case 13:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.VISIBLE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.GONE);
                    break;
                // The last handled position. It shows framePage15, so that frame is reachable only
                // while the list holds at least 15 entries.
                case 14:
                    cell.findViewById(R.id.framePage1).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage2).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage3).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage4).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage5).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage6).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage7).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage8).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage9).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage10).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage11).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage12).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage13).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage14).setVisibility(View.GONE);
                    cell.findViewById(R.id.framePage15).setVisibility(View.VISIBLE);
                    break;
            }

            // The view must be added to the container and returned as the page key.
            // isViewFromObject matches pages by identity, so returning any other object would
            // leave the pager unable to find the page.
            container.addView(cell);
            return cell;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so the cast holds and the
            // removal detaches exactly that page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem uses each page's view as its own
            // key.
            return view == object;
        }

        /**
         * Left empty, so nothing runs at the end of a batch of page additions or removals.
         */
        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter contributes no saved state. The pager still records
            // its current position itself, and the pages are rebuilt from scratch after
            // re-creation.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public void startUpdate(ViewGroup container) {

        }
    }

    /**
     * Has no fields or behavior; instances exist only so the list's size can stand for the page
     * count.
     */
    private class Tutorial {

        public Tutorial(){

        }

    }

    /**
     * Click handler of the back and skip buttons, wired from the layout by name, so renaming it
     * breaks that link. It does the same thing as the system back press below.
     */
    public void backAction(View view) {
        // overridePendingTransition takes effect only when called right after finish, so these two
        // steps must stay in this order and together.
        this.finish();
        // Only type 2 slides the screen down while the underlying screen stays put. Types 0 and 1,
        // and any other value, use the right-side pair, even though 0 and 2 show the same buttons.
        if(type == 2)
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        else
            overridePendingTransition( R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * These three lifecycle overrides only call through to super and add no behavior of their own.
     */
    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * super.onBackPressed is not called; finish ends the activity directly so the animation chosen
     * below is the one that plays.
     */
    public void onBackPressed() {
        this.finish();
        if(type == 2)
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        else
            overridePendingTransition( R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
