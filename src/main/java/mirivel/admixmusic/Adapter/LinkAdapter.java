package mirivel.admixmusic.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirivel.admixmusic.App.G;
import mirivel.admixmusic.Modal.ModelLinks;
import mirivel.admixmusic.R;

import static mirivel.admixmusic.Adapter.MusicGridAdapter.enToFa;

import java.util.List;

/**
 * Rows of the download and quality dialogs: the link's title and its tag. Taps are not handled
 * here; callers add a RecyclerTouchListener. The list is kept, not copied, so callers must call a
 * notify method after changing it.
 */
public class LinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    private List<ModelLinks> modelLinks;

    public LinkAdapter(Context context, List<ModelLinks> modelLinks) {
        this.context = context;
        this.modelLinks = modelLinks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_link, parent, false);
        return new CellFeedViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CellFeedViewHolder.
        final CellFeedViewHolder mainHolder = (CellFeedViewHolder) holder;
        final ModelLinks vo = modelLinks.get(position);

        mainHolder.txt_title.setText(enToFa(vo.getTitle()));
        mainHolder.txt_tag.setText(enToFa(vo.getTag()));

        mainHolder.txt_title.setTypeface(G.font, Typeface.BOLD);
        mainHolder.txt_tag.setTypeface(G.font);
    }

    @Override
    public int getItemCount() {
        return modelLinks.size();
    }

    private static class CellFeedViewHolder extends RecyclerView.ViewHolder {

        TextView txt_title;
        TextView txt_tag;

        private CellFeedViewHolder(View view) {
            super(view);

            this.txt_title = view.findViewById(R.id.txt_title);
            this.txt_tag = view.findViewById(R.id.txt_tag);
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns a tap on a row into clickListener.onClick and a long press into onLongClick, each with
     * the row's view and adapter position. It never takes the touch stream from the RecyclerView,
     * so scrolling still works.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event goes through the detector; it answers true only for the up of a tap.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (gestureDetector.onTouchEvent(e) && child != null) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
