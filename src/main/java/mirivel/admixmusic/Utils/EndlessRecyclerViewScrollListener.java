package mirivel.admixmusic.Utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled within visibleThreshold items of its end.
 * A GridLayoutManager is a LinearLayoutManager, so this one constructor serves both kinds of list.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // A load starts when the last visible item is fewer than this many items from the end.
    private int visibleThreshold = 5;
    // Page 1 is loaded when the screen opens, so the first onLoadMore asks for page 2.
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    // True while a page is awaited: first page 1, then each page asked for in onLoadMore.
    private boolean loading = true;
    private LinearLayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // Fewer items than before means the list was refreshed: start over from page 1. An empty
        // list waits for page 1 again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // The awaited page has arrived once the item count has grown.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
