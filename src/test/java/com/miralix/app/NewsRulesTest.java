/*
 * Checks three rules of the news lists with no server: the label getTime gives for a time some
 * minutes ago, where the adapter puts ad rows as news are added, and the two NewsItem comparators.
 * Each test builds its data in place, from plain objects or from JSON read by Jackson, and asserts
 * on the results.
 */
package com.miralix.app;

import static org.junit.Assert.assertEquals;

import com.miralix.app.adapters.NewsRecyclerViewAdapter;
import com.miralix.app.models.NewsItem;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the news lists rest on: "time ago" steps, ad rows every fourth place across calls,
 * and the two sort orders.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    /**
     * Milliseconds per minute; the cases below give their ages in minutes.
     */
    private static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void timeAgoStepsFromMinutesToYears() {
        // Pairs of minutes ago and the expected label at each step's edge. For example, 1439
        // minutes is 23 h 59 min and still reads 23 horas, 10080 is 7 days, and 50400 is 35 days.
        String[][] cases = {
                {"59", "Hace 59 minutos"}, {"60", "Hace 1 horas"}, {"1439", "Hace 23 horas"},
                {"1440", "Hace 1 días"}, {"10080", "Hace 1 semanas"}, {"48960", "Hace 4 semanas"},
                {"50400", "Hace 1 meses"}, {"473760", "Hace 11 meses"}, {"483840", "Hace 1 años"}};
        for (String[] c : cases) {
            long ago = System.currentTimeMillis() - Long.parseLong(c[0]) * MINUTE;
            // The minute count is the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], A.getInstance().getTime(ago));
        }
    }

    @Test
    public void adRowsStandEveryFourthPlaceAcrossCalls() {
        List<NewsItem> news = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            news.add(new NewsItem());
        }
        NewsRecyclerViewAdapter adapter = new NewsRecyclerViewAdapter(RuntimeEnvironment.getApplication(), news, null);
        // Six news rows plus ad rows at places 1 and 5 make 8.
        assertEquals(8, adapter.getItemCount());
        adapter.addNews(Arrays.asList(new NewsItem(), new NewsItem(), new NewsItem()));
        // After the append there are nine news rows plus ads at 1, 5 and 9, which makes 12, so the
        // pattern carries on past the first call.
        assertEquals(12, adapter.getItemCount());
        for (int position = 0; position < 12; position++) {
            // Type 0 is the lead at place 0, type 1 an ad at 1, 5 and 9, and type 2 any other news
            // row.
            int expected = position == 0 ? 0 : position % 4 == 1 ? 1 : 2;
            assertEquals("place " + position, expected, adapter.getItemViewType(position));
        }
    }

    @Test
    public void featuredSortByRelevanceOthersNewestFirst() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        List<NewsItem> items = mapper.readValue("[{\"relevance\":3,\"last_modified\":1000},"
                + "{\"relevance\":1,\"last_modified\":3000},{\"relevance\":2,\"last_modified\":2000}]",
                new TypeReference<List<NewsItem>>() { });
        Collections.sort(items, NewsItem.relevanceComparator);
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(items.get(0).getRelevance(),
                items.get(1).getRelevance(), items.get(2).getRelevance()));
        // Newest last_modified first, read back as the millis of a Date.
        Collections.sort(items, NewsItem.lasModifiedComparator);
        assertEquals(Arrays.asList(3000L, 2000L, 1000L), Arrays.asList(items.get(0).getLastModified().getTime(),
                items.get(1).getLastModified().getTime(), items.get(2).getLastModified().getTime()));
    }
}
