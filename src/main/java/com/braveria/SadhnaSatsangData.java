/*
 * Mutable holder with only the implicit no-argument constructor. All five fields are strings and
 * stay null until set, so start and end hold whatever text they were given, not parsed times.
 */
package com.braveria;

/**
 * One event of the "sadhna_satsang" node.
 */
public class SadhnaSatsangData {

    private String venue, event, start, end, url;

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
