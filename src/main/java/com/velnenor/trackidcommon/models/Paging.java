package com.velnenor.trackidcommon.models;

/**
 * The paging block of a server list: how many items there are in all and which slice this page
 * is (offset and limit, as the request asked for them).
 */
public class Paging extends JsonEntity {

    public Integer total;
    public Integer offset;
    public Integer limit;

    /**
     * The 1-based number of this page: offset 40 with limit 20 is page 3. Without a limit there
     * is one page only.
     */
    public int getPage() {
        int page = 1;
        if (limit != null && limit > 0 && offset != null && offset > 0) {
            page = offset / limit + 1;
        }
        return page;
    }

    /**
     * The number of pages: total 2500 with limit 1000 gives 3. Without a total or a limit, the
     * pages end at this page.
     */
    public int getPages() {
        int pages = getPage();
        if (total != null && limit != null && limit > 0) {
            pages = Math.max(1, (total + limit - 1) / limit);
        }
        return pages;
    }
}
