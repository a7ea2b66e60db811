/*
 * Robolectric tests of the community screens: the tab bar, the feed, post detail and comments,
 * likes, reporting and blocking, deletion, and the notification bell. Most tests start from
 * bobPostedThenAdaJoins, so the feed holds one older post by another user while Ada, signed in as
 * a subscriber, acts on it. Checks compare the rows built by the lists with the database nodes
 * posts/<author>/<postId>, comments/<postId>, likes/<postId> and reports/<postId>. idle() is
 * called between an action and its check wherever the test needs the pending work to finish first.
 */
package com.dalbefen.healthyhost;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbefen.healthyhost.billing.Paid;
import com.dalbefen.healthyhost.models.PostViewModel;
import com.dalbefen.healthyhost.models.PushMessageModel;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static com.dalbefen.healthyhost.Helpers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Each id is captured right after the matching signUp, because uid() gives Ada's id once she
     * has signed up.
     */
    private String bobId;
    private String bobPostId;
    private String adaId;

    /** Bob posts three hours ago; Ada, signed in, is a subscriber. */
    private void bobPostedThenAdaJoins() {
        signUp("Bob", "Stone", "bob@example.com", "secret1");
        bobId = uid();
        post("Hello from Bob");
        // Bob has exactly one post at this point, so the first key under his node is its id.
        bobPostId = ((Map<String, ?>) value("posts/" + bobId)).keySet().iterator().next();
        // Now minus 10,800,000 ms (three hours) and 60,000 ms (one minute), in the yyyy-MM-dd
        // HH:mm:ss Z pattern with an English locale. The extra minute keeps the age clear of the
        // three-hour boundary, so the feed shows 3 HOURS AGO.
        String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000L - 60000));
        FirebaseDatabase.getInstance().getReference("posts/" + bobId + "/" + bobPostId + "/postDate").setValue(earlier);
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        adaId = uid();
        // Without this step the feed is replaced by the subscription offer, as
        // anUnpaidUserSeesTheOfferInsteadOfTheFeed checks.
        Paid.subscribe();
    }

    /**
     * Posts as whoever is signed in, then idles so the write has landed before the next step.
     */
    private static void post(String text) {
        PostViewModel.getInstance().addTextPost(text, new Done());
        idle();
    }

    private static ListView feed(PagesActivity p) {
        ListView list = p.findViewById(R.id.community_list);
        // populateItems makes the ListView build its rows, so getChildAt and rowText can reach
        // them.
        shadowOf(list).populateItems();
        return list;
    }

    private CommunityPostDetailActivity openPost(PagesActivity p, int row) {
        feed(p).getChildAt(row).performClick();
        return startNext(p, CommunityPostDetailActivity.class);
    }

    private static ListView comments(CommunityPostDetailActivity d) {
        ListView list = d.findViewById(R.id.post_comments_list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void theTabButtonsSwitchPagesAndTints() {
        bobPostedThenAdaJoins();
        PagesActivity p = start(PagesActivity.class);
        ViewPager pager = p.findViewById(R.id.main_view_flipper);
        int[] buttons = {R.id.pages_feed_button, R.id.pages_diary_button, R.id.pages_progress_button, R.id.pages_inspire_button, R.id.pages_reminder_button};
        int selected = p.getResources().getColor(R.color.healthySecondary);
        // Tabs are clicked from last to first, so every click moves the pager and the first check
        // is not on the default page 0.
        for (int tab = buttons.length - 1; tab >= 0; tab--) {
            click(p, buttons[tab]);
            assertEquals(tab, pager.getCurrentItem());
            for (int b = 0; b < buttons.length; b++) {
                // A button counts as tinted when its filter equals a new SRC_ATOP filter in the
                // selected color; only the clicked button may match.
                boolean tinted = new PorterDuffColorFilter(selected, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) p.findViewById(buttons[b])).getColorFilter());
                assertEquals(b == tab, tinted);
            }
        }
        // Index 3 of the fragments is the fourth tab, the one opened by the inspire button.
        assertTrue(p.m_fragments[3] instanceof InspirationFragment);
    }

    @Test
    public void aPushOpensItsPostForASubscriberOnly() {
        bobPostedThenAdaJoins();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class);
        push.putExtra(PushMessageModel.pushPostId, bobPostId);
        push.putExtra(PushMessageModel.pushPostType, "1");
        // Starting the pages with push extras must open that post's detail straight away and count
        // the push once.
        PagesActivity p = start(PagesActivity.class, push);
        Intent detail = shadowOf(p).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bobPostId, detail.getStringExtra(CommunityPostDetailActivity.postIdKey));
        assertEquals(1, PushMessageModel.getInstance().getCount());
    }

    @Test
    public void anUnpaidUserSeesTheOfferInsteadOfTheFeed() {
        signUp("Ada", "Lovelace", "ada@example.com", "secret1");
        post("Hello");
        PagesActivity p = start(PagesActivity.class);
        assertEquals(View.GONE, p.findViewById(R.id.list_layout).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.not_subs_txt).getVisibility());
        // An unpaid user is also sent to the subscription dialog activity.
        assertEquals(Transparent_Subscription_Dialog_Actvity.class.getName(), nextScreen(p));
    }

    @Test
    public void theFeedShowsEveryonesPostsNewestFirst() {
        bobPostedThenAdaJoins();
        post("Morning run done");
        ListView list = feed(start(PagesActivity.class));
        // Two rows, newest first: Ada's new post shows 0 MINUTES AGO above Bob's backdated one.
        assertEquals(2, list.getCount());
        assertEquals("Morning run done", rowText(list, 0, R.id.community_post_list_body));
        assertEquals("Ada Lovelace", rowText(list, 0, R.id.comment_name));
        assertEquals("0 MINUTES AGO", rowText(list, 0, R.id.list_hours_ago));
        assertEquals("Hello from Bob", rowText(list, 1, R.id.community_post_list_body));
        assertEquals("Bob Stone", rowText(list, 1, R.id.comment_name));
        assertEquals("3 HOURS AGO", rowText(list, 1, R.id.list_hours_ago));
        assertEquals("0", rowText(list, 1, R.id.list_hearts));
        assertEquals("0", rowText(list, 1, R.id.list_comments));
    }

    @Test
    public void aNewPostIsStoredAndTopsTheFeed() {
        bobPostedThenAdaJoins();
        // The pages are set up, then paused and stopped, so the later restart checks that coming
        // back to the feed shows the new post.
        ActivityController<PagesActivity> pages = Robolectric.buildActivity(PagesActivity.class).setup();
        idle();
        pages.pause().stop();
        NewPostActivity n = start(NewPostActivity.class);
        type(n, R.id.new_post_text, "First post");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) n.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, posting must show the no-internet dialog and write nothing.
        // Restoring the saved network info lets the second press succeed and finish the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(n, R.id.new_post_post);
        assertEquals(text(R.string.no_internet_connection), dialogText());
        assertNull(value("posts/" + adaId));
        shadowOf(cm).setActiveNetworkInfo(online);
        click(n, R.id.new_post_post);
        assertTrue(n.isFinishing());

        Map<String, Map<String, Object>> posts = (Map<String, Map<String, Object>>) value("posts/" + adaId);
        Map<String, Object> stored = posts.values().iterator().next();
        assertEquals("First post", stored.get("text"));
        assertEquals(adaId, stored.get("authorId"));
        assertEquals("Ada Lovelace", stored.get("authorName"));
        // Both counters start stored as 0 and come back as Long.
        assertEquals(0L, stored.get("likeCount"));
        assertEquals(0L, stored.get("commentCount"));
        pages.restart().start().resume();
        idle();
        assertEquals("First post", rowText(feed(pages.get()), 0, R.id.community_post_list_body));
    }

    @Test
    public void commentsAreAddedShownNewestFirstAndOnlyTheirAuthorDeletesThem() {
        bobPostedThenAdaJoins();
        PagesActivity p = start(PagesActivity.class);
        CommunityPostDetailActivity d = openPost(p, 0);
        for (String text : new String[]{"Well done", "Keep going"}) {
            // The add-comment button sits on row 0 of the comment list, which holds the post
            // itself.
            comments(d).getChildAt(0).findViewById(R.id.post_detail_comment_button).performClick();
            NewCommentActivity c = startNext(d, NewCommentActivity.class);
            type(c, R.id.comment_body, text);
            click(c, R.id.comment_save);
        }
        assertEquals(2L, value("posts/" + bobId + "/" + bobPostId + "/commentCount"));

        ListView list = comments(d);
        // Three rows: the post header, then the two comments with the later one first.
        assertEquals(3, list.getCount());
        assertEquals("Keep going", rowText(list, 1, R.id.comment_body));
        assertEquals("Well done", rowText(list, 2, R.id.comment_body));

        // Clicking Ada's own comment opens a confirmation. Its positive button deletes the comment
        // and lowers commentCount from 2 to 1.
        list.getChildAt(1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, ((Map<?, ?>) value("comments/" + bobPostId)).size());
        assertEquals(1L, value("posts/" + bobId + "/" + bobPostId + "/commentCount"));
        assertEquals(2, comments(d).getCount());
    }

    @Test
    public void aCommentOfSomeoneElseCannotBeDeleted() {
        bobPostedThenAdaJoins();
        java.util.HashMap<String, Object> comment = new java.util.HashMap<>();
        comment.put("commentText", "Thanks all");
        comment.put("commentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH).format(new Date()));
        comment.put("authorId", bobId);
        comment.put("authorName", "Bob Stone");
        // Bob's comment is written straight into comments/<postId>, bypassing the comment screen,
        // and commentCount is not touched.
        FirebaseDatabase.getInstance().getReference("comments/" + bobPostId).push().setValue(comment);
        CommunityPostDetailActivity d = openPost(start(PagesActivity.class), 0);
        assertEquals("Thanks all", rowText(comments(d), 1, R.id.comment_body));
        comments(d).getChildAt(1).performClick();
        // No dialog means no delete option for a comment Ada did not write.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void likesFromARowAndFromTheDetailFollowTheCount() {
        bobPostedThenAdaJoins();
        PagesActivity p = start(PagesActivity.class);
        ListView list = feed(p);
        // The star toggles. The first press stores a like from Ada and raises likeCount to 1. The
        // second removes the whole likes node and brings the count back to 0.
        list.getChildAt(0).findViewById(R.id.star).performClick();
        idle();
        Map<String, Map<String, Object>> likes = (Map<String, Map<String, Object>>) value("likes/" + bobPostId);
        assertEquals(adaId, likes.values().iterator().next().get("fromUser"));
        assertEquals(1L, value("posts/" + bobId + "/" + bobPostId + "/likeCount"));
        assertEquals("1", rowText(list, 0, R.id.list_hearts));

        list.getChildAt(0).findViewById(R.id.star).performClick();
        idle();
        assertNull(value("likes/" + bobPostId));
        assertEquals(0L, value("posts/" + bobId + "/" + bobPostId + "/likeCount"));

        CommunityPostDetailActivity d = openPost(p, 0);
        // The detail's own star on row 0 adds exactly one like again.
        comments(d).getChildAt(0).findViewById(R.id.post_detail_star).performClick();
        idle();
        assertEquals(1L, value("posts/" + bobId + "/" + bobPostId + "/likeCount"));
        assertEquals(1, ((Map<?, ?>) value("likes/" + bobPostId)).size());
    }

    @Test
    public void theDetailMenuReportsThePostAndBlocksItsAuthor() throws Exception {
        bobPostedThenAdaJoins();
        // The controller is kept so the feed activity can be paused and resumed later to reload
        // its posts.
        ActivityController<PagesActivity> pages = Robolectric.buildActivity(PagesActivity.class).setup();
        idle();
        CommunityPostDetailActivity d = openPost(pages.get(), 0);
        click(d, R.id.title_bar_actions);
        clickPopupItem("Report post");
        assertEquals("This post has been reported. Thank you", dialogText());
        Map<String, Map<String, Object>> reports = (Map<String, Map<String, Object>>) value("reports/" + bobPostId);
        assertEquals(adaId, reports.values().iterator().next().get("fromUser"));

        click(d, R.id.title_bar_actions);
        clickPopupItem("Block user");
        assertEquals("The user has been blocked", dialogText());
        // Resuming reloads the feed. With Bob blocked, his only post is filtered out, leaving no
        // rows.
        pages.pause().resume();
        idle();
        assertEquals(0, feed(pages.get()).getCount());
    }

    @Test
    public void onlyTheAuthorDeletesAPost() throws Exception {
        bobPostedThenAdaJoins();
        post("Mine");
        ActivityController<PagesActivity> pages = Robolectric.buildActivity(PagesActivity.class).setup();
        idle();
        // Row 1 is Bob's post, because Ada's newer post sits on row 0.
        CommunityPostDetailActivity bobs = openPost(pages.get(), 1);
        click(bobs, R.id.title_bar_actions);
        // clickPopupItem fails with an AssertionError when the item is missing, so reaching the
        // throw means delete was offered on Bob's post.
        try {
            clickPopupItem("Delete post");
            throw new IllegalStateException("Delete offered on someone else's post");
        } catch (AssertionError expected) {
        }

        CommunityPostDetailActivity mine = openPost(pages.get(), 0);
        click(mine, R.id.title_bar_actions);
        clickPopupItem("Delete post");
        assertTrue(mine.isFinishing());
        // Deleting Ada's only post removes her whole posts node.
        assertNull(value("posts/" + adaId));
        pages.pause().resume();
        idle();
        assertEquals(1, feed(pages.get()).getCount());
        pages.pause().stop().destroy();
        // Once the pages are destroyed, no observer may remain on PushMessageModel.
        assertEquals(0, PushMessageModel.getInstance().countObservers());
    }

    /** A push about postId, delivered to the app's messaging service as FCM delivers it. */
    private static void push(String postId, String type) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushMessagingService.class);
        push.putExtra(PushMessageModel.pushPostId, postId);
        push.putExtra(PushMessageModel.pushPostType, type);
        // startCommand(0, 1) calls onStartCommand with the intent, flags 0 and start id 1.
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void theBellCountsReceivedPushesBesideItAndOpensTheirPost() throws Exception {
        bobPostedThenAdaJoins();
        post("Ada's first run");
        String adaPostId = ((Map<String, ?>) value("posts/" + adaId)).keySet().iterator().next();
        final PagesActivity p = start(PagesActivity.class);
        push(bobPostId, "1");
        push(adaPostId, "2");
        // A push of type 9 is sent as well, and the expected count of 3 includes it.
        push(adaPostId, "9");
        final TextView count = p.findViewById(R.id.community_bell_count);
        // The count is polled until it shows rather than read at once.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.getVisibility() == View.VISIBLE && count.getText().toString().equals("3");
            }
        });
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(count.getGlobalVisibleRect(shown));
        // The badge's visible area must equal its full size, so it is not clipped. Neither the
        // badge nor the bell may overlap the plus button.
        assertEquals(count.getWidth() * count.getHeight(), shown.width() * shown.height());
        android.graphics.Rect plus = new android.graphics.Rect();
        p.findViewById(R.id.community_plus).getGlobalVisibleRect(plus);
        android.graphics.Rect bell = new android.graphics.Rect();
        p.findViewById(R.id.community_notifications).getGlobalVisibleRect(bell);
        assertTrue(shown + " " + plus, !android.graphics.Rect.intersects(shown, plus) && !android.graphics.Rect.intersects(bell, plus));

        click(p, R.id.community_notifications);
        // The comment notice comes from the type 1 push about Bob's post and must open that post.
        clickPopupItem("Your post has a new comment");
        assertEquals(bobPostId, shadowOf(p).getNextStartedActivity().getStringExtra(CommunityPostDetailActivity.postIdKey));
        click(p, R.id.community_notifications);
        // Opening the bell again shows that the unread count already dropped to 0 after the first
        // viewing.
        assertEquals(0, PushMessageModel.getInstance().getUnreadCount());
        // The like notice comes from the type 2 push about Ada's post and must open Ada's post.
        clickPopupItem("Your post has been liked");
        Intent detail = shadowOf(p).getNextStartedActivity();
        assertEquals(CommunityPostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(adaPostId, detail.getStringExtra(CommunityPostDetailActivity.postIdKey));
    }
}
