/*
 * Checks CommentActivity for post 101, whose eleven comments arrive in pages of ten. open() builds
 * the intent the way the players send it, and names() flattens the loaded list for comparison. The
 * tests cover paging on scroll and refresh, the add dialog's checks and submit, a non-JSON reply,
 * and the offline warning.
 */
package mirivel.admixmusic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import mirivel.admixmusic.Host;
import mirivel.admixmusic.Modal.ModelComment;
import mirivel.admixmusic.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.ApiServer;

/** The comments of post 101 (11 in the data, newest first), opened as the players open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h300dp-xhdpi")
public class CommentActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    /**
     * The post id travels as the "id" string extra inside a Bundle, with the new-task flag set.
     */
    static CommentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("id", "101");
        intent.putExtras(bundle);
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /**
     * Names are joined by single spaces; trim drops the trailing one, and an empty list gives an
     * empty string.
     */
    static String names(CommentActivity a) {
        StringBuilder b = new StringBuilder();
        for (ModelComment c : a.modelComments) b.append(c.getName()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void pagesOfTenMoreOnScrollAndRefreshStartsOver() throws Exception {
        CommentActivity a = open();
        assertTrue(Host.waitFor(() -> a.modelComments.size() == 10 && !a.pd.isShowing()));
        ListActivityTest.settle();
        assertEquals("Ida Max Pari Leo Navid Rita Hadi Zoe Ali Mina", names(a));

        // Scrolling past the end of the first ten asks for page two, which holds the single
        // eleventh comment.
        a.rec.scrollBy(0, 5000);
        assertTrue(Host.waitFor(() -> a.modelComments.size() == 11));
        // A second scroll at the end must not add rows: the list stays at eleven after settling.
        a.rec.scrollBy(0, 5000);
        ListActivityTest.settle();
        assertEquals("Ida Max Pari Leo Navid Rita Hadi Zoe Ali Mina Sam", names(a));
        assertEquals(11, a.rec.getAdapter().getItemCount());

        // Refresh goes back to page one, and the later scroll loads page two again; the same
        // eleven names in order show nothing was added twice.
        ListActivityTest.pull(a.swipeRefreshLayout);
        assertTrue(Host.waitFor(() -> !a.swipeRefreshLayout.isRefreshing()));
        a.rec.scrollBy(0, 5000);
        assertTrue(Host.waitFor(() -> a.modelComments.size() == 11));
        ListActivityTest.settle();
        assertEquals("Ida Max Pari Leo Navid Rita Hadi Zoe Ali Mina Sam", names(a));
    }

    @Test
    public void addDialogRefusesEmptyAndOfflineThenSubmitShowsOnNextLoad() throws Exception {
        CommentActivity a = open();
        assertTrue(Host.waitFor(() -> a.modelComments.size() == 10 && !a.pd.isShowing()));
        a.fab.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText name = add.findViewById(R.id.edtname);
        EditText text = add.findViewById(R.id.edttitle);

        // Only the name is filled, so the empty-field toast appears and the dialog stays open.
        name.setText("Nima & Co");
        add.findViewById(R.id.cardok).performClick();
        assertEquals("لطفا تمام فیلدها را پر کنید", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());

        // The name's ampersand and the text's percent sign and Persian letters check that the
        // comment comes back from the server unchanged.
        text.setText("خیلی خوب 100%");
        Players.setOnline(false);
        add.findViewById(R.id.cardok).performClick();
        assertEquals("اینترنت شما متصل نیست!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());

        Players.setOnline(true);
        // Online, the dialog closes at once and the success toast comes with the server's answer.
        add.findViewById(R.id.cardok).performClick();
        assertFalse(add.isShowing());
        assertTrue(Host.waitFor(() -> "Successfully added".equals(ShadowToast.getTextOfLatestToast())));

        ListActivityTest.pull(a.swipeRefreshLayout);
        assertTrue(Host.waitFor(() -> !a.swipeRefreshLayout.isRefreshing()));
        // Newest first, so the new comment heads the list and the former first moves to index 1.
        assertEquals("Nima & Co", a.modelComments.get(0).getName());
        assertEquals("خیلی خوب 100%", a.modelComments.get(0).getText());
        assertEquals("Ida", a.modelComments.get(1).getName());
    }

    @Test
    public void aBrokenReplyEndsTheDialogsAndSpinnerAndShowsTheEmptiedList() throws Exception {
        CommentActivity a = open();
        assertTrue(Host.waitFor(() -> a.modelComments.size() == 10 && !a.pd.isShowing()));
        ListActivityTest.settle();
        // From here the server answers with an HTML page instead of JSON.
        ApiServer.reply = "<html>Service Unavailable</html>";
        ListActivityTest.pull(a.swipeRefreshLayout);
        assertTrue(Host.waitFor(() -> !a.pd.isShowing() && !a.swipeRefreshLayout.isRefreshing()));
        ListActivityTest.settle();
        assertEquals(0, a.rec.getChildCount());

        // Called directly while replies are still broken; the progress dialog must still end.
        a.submitReview("Nima", "Hi");
        assertTrue(Host.waitFor(() -> !a.pd.isShowing()));
    }

    @Test
    public void offlineWarnsRetryLoadsAndCloseFinishes() throws Exception {
        Players.setOnline(false);
        CommentActivity a = open();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        Players.setOnline(true);
        warning.findViewById(R.id.bt_retry).performClick();
        assertFalse(warning.isShowing());
        assertTrue(Host.waitFor(() -> a.modelComments.size() == 10 && !a.pd.isShowing()));

        Players.setOnline(false);
        // A pull while offline stops refreshing at once and shows the warning, whose close
        // finishes the page.
        ListActivityTest.pull(a.swipeRefreshLayout);
        assertFalse(a.swipeRefreshLayout.isRefreshing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        assertTrue(a.isFinishing());
    }
}
