package com.app.bookstore.weight.readPage.page;

import java.util.List;

/**
 * One page of a chapter: its first titleLines lines are the title, height is the space left over.
 */
public class TxtPage {
    int position;
    String title;
    int titleLines;
    List<String> lines;
    float height;
}
