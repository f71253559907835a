// Stands in for cwac-anddown (com.commonsware.cwac.anddown.AndDown), which no registry serves:
// hands the Markdown on to the commonmark library.
package com.commonsware.cwac.anddown;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AndDown {
    public String markdownToHtml(String raw) {
        return HtmlRenderer.builder().build().render(Parser.builder().build().parse(raw));
    }
}
