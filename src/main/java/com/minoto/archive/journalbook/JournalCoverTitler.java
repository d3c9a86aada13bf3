/*
 * Writes the book's title and subtitle into the project, places or updates a text element on the
 * cover, and rebuilds the spine contents. setBookTitle edits the shared project held by
 * JournalProjectHolder in place. createTitleElement builds a new text element from the trimmed
 * widths of the cover and spine containers.
 */
package com.minoto.archive.journalbook;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.archive.SpineElementsBuilder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;

import java.util.List;

public class JournalCoverTitler {
    private JournalProjectHolder holder;

    public JournalCoverTitler(JournalProjectHolder holder) {
        this.holder = holder;
    }

    /**
     * The title and subtitle go only into the project fields. The cover text is always set to the
     * literal "Journal Books". The loop keeps the last text element it finds, so when there are
     * several, only that one is changed.
     */
    public void setBookTitle(String bookTitle, String bookSubtitle) {
        holder.project().name = bookTitle;
        holder.project().subname = bookSubtitle;

        Container coverContainer = holder.project().cover.fullContainer();
        TextElement titleElement = null;
        for (BaseElement element : coverContainer.elements) {
            if (element.isTextElement()) {
                titleElement = (TextElement) element;
            }
        }
        // If the cover has no text element, a new one is created and appended; otherwise the
        // existing one is reused.
        if (titleElement == null) {
            titleElement = createTitleElement("Journal Books");
            coverContainer.elements.add(titleElement);
        } else {
            titleElement.setText("Journal Books");
        }

        //spineContainer
        Container spineContainer = holder.project().cover.spineContainer();
        // The spine is cleared before the new elements are added, so calling this again replaces
        // the spine contents instead of stacking duplicates.
        spineContainer.elements.clear();
        List<BaseElement> spineElements = new SpineElementsBuilder().createSpineElements(holder);
        spineContainer.elements.addAll(spineElements);
    }

    /**
     * The width is half the trimmed cover minus half the trimmed spine. For example, a trimmed
     * cover of 5000 and a trimmed spine of 200 give 2500 - 100 = 2400. The x formula subtracts
     * that same width from that same difference, so the inner term is 0 and x ends up equal to
     * bleed.left. The bookTitle argument becomes the element's text.
     */
    private TextElement createTitleElement(String bookTitle) {
        Container coverContainer = holder.project().cover.fullContainer();
        Container spineContainer = holder.project().cover.spineContainer();
        TextElement titleElement = TextElement.defaultElement();
        titleElement.textAlign = "center";
        titleElement.textVAlign = "middle";
        titleElement.setFontFamily("Roboto");
        // 宽度
        titleElement.width = (coverContainer.width - coverContainer.bleed.left - coverContainer.bleed.right) / 2.0 -
                (spineContainer.width - spineContainer.bleed.left - spineContainer.bleed.right) / 2.0;
        // 高度
        titleElement.height = 50D;
        // X
        titleElement.x =
                (
                        (
                                (coverContainer.width - coverContainer.bleed.left - coverContainer.bleed.right) / 2.0 -
                                        (spineContainer.width - spineContainer.bleed.left - spineContainer.bleed.right) / 2.0 - titleElement.width
                        )
                                / 2.0
                ) + coverContainer.bleed.left;
        // Y
        titleElement.y = 2246.61 + coverContainer.bleed.top;

        // The font size set next is 50 divided by the cover height, a fraction of the cover rather
        // than an absolute size. For example, a height of 3000 gives about 0.0167.
        titleElement.setRelativeParentValue(coverContainer.width, coverContainer.height);
        // 字号
        titleElement.fontSize = 50D / (coverContainer.height * 1.0);
        // 标题
        titleElement.setText(bookTitle);

        titleElement.setFontColor("#000000");

        return titleElement;
    }

}
