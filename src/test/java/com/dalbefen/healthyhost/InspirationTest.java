/*
 * Robolectric tests of the inspiration page's three inner tabs (recipes, fitness videos, insights)
 * and of the workout badge rules applied when a video ends. Before each test a local delivery
 * server is started on its fixed port with stub content files, and a user is signed up. The recipe
 * names, video titles and durations asserted below come from those files. inspiration() opens the
 * page, selects a tab and polls until its list has an adapter, because content arrives on network
 * threads. finishVideo() writes a user's badge, workout count, timer, seen list and period start
 * to the database. It then starts the video screen and fires the completion listener, so tests can
 * read back what the completion handler wrote.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalbefen.healthyhost.billing.Paid;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InspirationTest {

    @Before
    public void signedIn() throws Exception {
        // A second start throws BindException and contentful() ignores it, so the server from the
        // first test keeps serving all later tests.
        contentful();
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
    }

    /** The inspiration tab, showing the inner tab given, once its list is filled. */
    private static ListView inspiration(final PagesActivity p, int tab, int list) throws Exception {
        click(p, R.id.pages_inspire_button);
        tabs(p).getTabAt(tab).select();
        idle();
        final ListView l = p.findViewById(list);
        // Polls for up to 200 rounds of 50 ms, about ten seconds, while idling the main thread;
        // the adapter is set only once the tab's content has loaded.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return l.getAdapter() != null;
            }
        });
        // Lays out every row so the getChildAt calls in tests reach all items.
        shadowOf(l).populateItems();
        return l;
    }

    private static TabLayout tabs(PagesActivity p) {
        return p.findViewById(R.id.inspiration_tabs);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Scans the category rows by their title text; an unknown category fails the test instead of
     * returning null.
     */
    private static RecyclerView recipesOf(ListView categories, String category) {
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (text(categories.getChildAt(i), R.id.recipe_type_title).equals(category)) {
                return categories.getChildAt(i).findViewById(R.id.recipe_type_list);
            }
        }
        throw new AssertionError("No category " + category);
    }

    /**
     * Joins recipe names in row order with ", "; a category with no laid-out rows gives an empty
     * string.
     */
    private static String recipeNames(RecyclerView recipes) {
        String names = "";
        for (int i = 0; i < recipes.getChildCount(); i++) {
            names += (i > 0 ? ", " : "") + text(recipes.getChildAt(i), R.id.recipe_name);
        }
        return names;
    }

    @Test
    public void anUnpaidUserStaysOnFitnessWithOnlyItsTabLoadedAndPlaysTheFreeVideo() throws Exception {
        PagesActivity p = start(PagesActivity.class);
        // Clears activities recorded on the application, where list clicks register them, so the
        // later read sees only the video screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView videos = inspiration(p, 1, R.id.fitness_list);
        // The sleep and idle give any further background loading time to finish before the test
        // checks which tab fragments exist.
        Thread.sleep(500);
        idle();
        assertEquals("Recipes", tabs(p).getTabAt(0).getText());
        assertEquals(1, tabs(p).getSelectedTabPosition());
        // Only one child fragment, the fitness one, shows the recipe tab was never loaded even
        // though it is tab 0.
        java.util.List<android.support.v4.app.Fragment> shown = p.m_fragments[3].getChildFragmentManager().getFragments();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof FitnessFragment);
        // An unpaid user sees a single video, and it still opens the video screen.
        assertEquals(1, videos.getCount());
        assertEquals("Warm-up", text(videos.getChildAt(0), R.id.fitness_title));
        videos.getChildAt(0).findViewById(R.id.fitness_item_button).performClick();
        assertEquals(VideoDetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubscriberSeesEveryRecipeByCategory() throws Exception {
        Paid.subscribe();
        // A subscriber gets two categories, each with both of its recipes in stored order.
        ListView categories = inspiration(start(PagesActivity.class), 0, R.id.recipes_recipe_list);
        assertEquals(2, categories.getCount());
        assertEquals("Berry porridge, Spinach omelette", recipeNames(recipesOf(categories, "Breakfasts")));
        assertEquals("Chickpea curry, Baked salmon", recipeNames(recipesOf(categories, "Dinners")));
    }

    @Test
    public void anUnpaidUserSeesTheFreeRecipesWhichOpenInDetail() throws Exception {
        PagesActivity p = start(PagesActivity.class);
        ListView categories = inspiration(p, 0, R.id.recipes_recipe_list);
        RecyclerView breakfasts = recipesOf(categories, "Breakfasts");
        // Unpaid users see only the first recipe of each category.
        assertEquals("Berry porridge", recipeNames(breakfasts));
        assertEquals("Chickpea curry", recipeNames(recipesOf(categories, "Dinners")));
        // The list shows time as "10mins", while the detail screen below shows "10 Mins".
        assertEquals("10mins", text(breakfasts.getChildAt(0), R.id.recipe_time));

        breakfasts.getChildAt(0).performClick();
        RecipeDetailActivity d = startNext(p, RecipeDetailActivity.class);
        assertEquals("Berry porridge", ((TextView) d.findViewById(R.id.recipe_detail_name)).getText().toString());
        assertEquals("10 Mins", ((TextView) d.findViewById(R.id.recipe_detail_time)).getText().toString());
        LinearLayout ingredients = d.findViewById(R.id.recipe_detail_ingredients_list);
        // Each ingredient shows its quantity joined to its unit, so 50 g reads "50g" and half a
        // cup reads "0.5cup".
        assertEquals(3, ingredients.getChildCount());
        assertEquals("50g", text(ingredients.getChildAt(0), R.id.recipe_ingredients_quantity));
        assertEquals("oats", text(ingredients.getChildAt(0), R.id.recipe_ingedients_name));
        assertEquals("0.5cup", text(ingredients.getChildAt(2), R.id.recipe_ingredients_quantity));
        LinearLayout steps = d.findViewById(R.id.recipe_detail_preparation_list);
        assertEquals(2, steps.getChildCount());
        // Preparation steps are numbered from 1, so the second row shows "2".
        assertEquals("2", text(steps.getChildAt(1), R.id.recipe_preperation_number));
        assertEquals("Top with the berries.", text(steps.getChildAt(1), R.id.recipe_preperation_body));
    }

    @Test
    public void insightsListAndOpenWithTheirMarkdownAsHtml() throws Exception {
        Paid.subscribe();
        PagesActivity p = start(PagesActivity.class);
        ListView insights = inspiration(p, 2, R.id.insights_list);
        assertEquals(2, insights.getCount());
        assertEquals("Why sleep matters", text(insights.getChildAt(0), R.id.insights_title));
        // The expected date is the entry's fixed instant formatted in the default locale with a
        // full month name.
        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(new Date(1795165200000L)), text(insights.getChildAt(0), R.id.insights_date));

        insights.getChildAt(0).performClick();
        InsightsDetailActivity d = startNext(p, InsightsDetailActivity.class);
        assertEquals("Why sleep matters", ((TextView) d.findViewById(R.id.insights_detail_name)).getText().toString());
        // Reads the HTML the detail screen passed to loadDataWithBaseURL; the checks cover a
        // heading anchor, a link, an image and bold text converted from markdown.
        String html = shadowOf((WebView) d.findViewById(R.id.insights_detail_body)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1><a href=\"#sleep\" id=\"sleep\">Sleep</a></h1>"));
        assertTrue(html, html.contains("<a href=\"https://example.org/sleep\">"));
        assertTrue(html, html.contains("<img src=\"http://images.example.org/moon.png\""));
        assertTrue(html, html.contains("<strong>recovery</strong>"));
    }

    @Test
    public void withNothingToShowAnUnpaidUserGetsTheOfferAndTheFirstTab() throws Exception {
        final PagesActivity p = start(PagesActivity.class);
        click(p, R.id.pages_inspire_button);
        shadowOf(p).clearNextStartedActivities();
        // Tab 2 has nothing to show an unpaid user; the offer is started asynchronously, so it is
        // polled for below.
        tabs(p).getTabAt(2).select();
        final Intent[] offer = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                offer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return offer[0] != null;
            }
        });
        assertEquals(Transparent_Subscription_Dialog_Actvity.class.getName(), offer[0].getComponent().getClassName());
        idle();
        // After the offer, the page falls back to tab 0 and its recipe fragment.
        assertEquals(0, tabs(p).getSelectedTabPosition());
        assertTrue(p.m_fragments[3].getChildFragmentManager().getFragments().get(0) instanceof RecipeFragment);
    }

    @Test
    public void videosListNewestFirstWithTheirDurationAndSeenMark() throws Exception {
        Paid.subscribe();
        // seenVideos is a comma-separated id list; with only "9" seen, row 1 shows the seen icon
        // and row 0 the unseen icon.
        FirebaseDatabase.getInstance().getReference("users/" + uid() + "/seenVideos").setValue("9");
        PagesActivity p = start(PagesActivity.class);
        ListView videos = inspiration(p, 1, R.id.fitness_list);
        assertEquals(5, videos.getCount());
        assertEquals("HIIT", text(videos.getChildAt(0), R.id.fitness_title));
        // Durations keep a trailing space after each minutes or seconds part; a whole hour shows
        // as "01 hrs" with none.
        assertEquals("20 mins ", text(videos.getChildAt(0), R.id.fitness_time));
        assertEquals("Yoga flow", text(videos.getChildAt(1), R.id.fitness_title));
        assertEquals("01 hrs", text(videos.getChildAt(1), R.id.fitness_time));
        assertEquals("05 mins 30 secs ", text(videos.getChildAt(2), R.id.fitness_time));
        assertEquals(R.drawable.seen_icon, shadowOf(((ImageView) videos.getChildAt(1).findViewById(R.id.eye)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.unseen_icon, shadowOf(((ImageView) videos.getChildAt(0).findViewById(R.id.eye)).getDrawable()).getCreatedFromResId());

        videos.getChildAt(2).findViewById(R.id.fitness_item_button).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), play.getComponent().getClassName());
        // The third row carries video id 7, passed as a double extra.
        assertEquals(7.0, play.getDoubleExtra("VIDEO_ID", 0), 0);
        assertTrue(play.getStringExtra(com.dalbefen.healthyhost.adapters.FitnessAdaptor.FITNESS_DETAIL_KEY).endsWith("/files/workout.mp4"));
    }

    /** Plays video id to its end for a user at badge with workouts done in the current period. */
    private VideoDetailActivity finishVideo(String badge, long workouts, long daysIntoPeriod, String seen, int id) {
        Map<String, Object> state = new HashMap<>();
        state.put("badgeAchieved", badge);
        state.put("workoutsCount", workouts);
        // Timer starts at 14 so any change written by the completion handler is visible.
        state.put("timer", 14);
        state.put("seenVideos", seen);
        // The period start is daysIntoPeriod days back, formatted as yyyy-MM-dd HH:mm:ss.
        state.put("periodStartDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysIntoPeriod * 86400000L)));
        FirebaseDatabase.getInstance().getReference("users/" + uid()).updateChildren(state);
        // The update and this user read are idled through before the video screen starts, so it
        // begins from the state written above.
        com.dalbefen.healthyhost.models.UserViewModel.getInstance().getCurrentUser();
        idle();
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        play.putExtra("fitness item", "http://127.0.0.1:8765/files/workout.mp4");
        play.putExtra("VIDEO_ID", (double) id);
        VideoDetailActivity v = start(VideoDetailActivity.class, play);
        // Fires the completion listener directly with a null player, as if playback ended.
        shadowOf((VideoView) v.findViewById(R.id.video_videoView)).getOnCompletionListener().onCompletion(null);
        idle();
        return v;
    }

    @Test
    public void aSubscriberWhoFinishesFiveVideosFromTheListEarnsBronze() throws Exception {
        Paid.subscribe();
        PagesActivity p = start(PagesActivity.class);
        ListView videos = inspiration(p, 1, R.id.fitness_list);
        VideoDetailActivity v = null;
        for (int row = 0; row < 5; row++) {
            // Rows are laid out again on each round before reading the next one.
            shadowOf(videos).populateItems();
            videos.getChildAt(row).findViewById(R.id.fitness_item_button).performClick();
            v = startNext(p, VideoDetailActivity.class);
            if (row == 0) {
                // On the first video, onError must report the error as handled and keep the screen
                // open.
                assertTrue(shadowOf((VideoView) v.findViewById(R.id.video_videoView)).getOnErrorListener().onError(null, 1, 0));
                assertFalse(v.isFinishing());
            }
            shadowOf((VideoView) v.findViewById(R.id.video_videoView)).getOnCompletionListener().onCompletion(null);
            idle();
            if (row == 0) {
                // A fresh user finishing the first row gets one workout and seen list "8", that
                // row's video id.
                assertEquals(1L, value("users/" + uid() + "/workoutsCount"));
                assertEquals("8", value("users/" + uid() + "/seenVideos"));
                assertTrue(v.isFinishing());
            }
        }
        Map<String, Object> user = (Map<String, Object>) value("users/" + uid());
        // Five finished videos give BRONZE; the count resets to 0 and the timer becomes 30.
        assertEquals("BRONZE", user.get("badgeAchieved"));
        assertEquals(0L, user.get("workoutsCount"));
        assertEquals(30L, user.get("timer"));
        // The congratulations screen is opened by the last video screen and greets the user by
        // first name with the badge name.
        Transparent_Congratulations_Activity c = startNext(v, Transparent_Congratulations_Activity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.congratulations, "Ada", "Bronze"),
                ((TextView) c.findViewById(R.id.congratulations_text)).getText().toString());
    }

    @Test
    public void eachBadgeNeedsItsOwnNumberOfWorkouts() {
        // Each row lists the current badge, the workouts needed, the next badge and its timer
        // value. For example, BRONZE finishing at 18 stays BRONZE, and finishing at 19 (the 20th
        // workout) becomes SILVER with timer 42.
        String[][] steps = {{"BRONZE", "20", "SILVER", "42"}, {"SILVER", "30", "GOLD", "84"}, {"GOLD", "60", "PLATINUM", "14445"}};
        for (String[] step : steps) {
            finishVideo(step[0], Long.parseLong(step[1]) - 2, 1, "", 7);
            assertEquals(step[0], value("users/" + uid() + "/badgeAchieved"));
            finishVideo(step[0], Long.parseLong(step[1]) - 1, 1, "", 7);
            assertEquals(step[2], value("users/" + uid() + "/badgeAchieved"));
            assertEquals(Long.parseLong(step[3]), value("users/" + uid() + "/timer"));
        }
    }

    @Test
    public void aSeenVideoDoesNotCountAgainAndAnEndedPeriodStartsOver() {
        // Video 7 is already seen, so finishing it again leaves the count at 2.
        finishVideo("NEWBIE", 2, 1, "7", 7);
        assertEquals(2L, value("users/" + uid() + "/workoutsCount"));
        // Twenty days into the period, finishing unseen video 9 resets the count to 0 and empties
        // the seen list; the badge stays NEWBIE.
        finishVideo("NEWBIE", 4, 20, "7,8", 9);
        Map<String, Object> user = (Map<String, Object>) value("users/" + uid());
        assertEquals("NEWBIE", user.get("badgeAchieved"));
        assertEquals(0L, user.get("workoutsCount"));
        assertEquals("", user.get("seenVideos"));
    }
}
