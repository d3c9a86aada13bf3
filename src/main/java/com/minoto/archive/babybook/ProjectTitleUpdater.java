/*
 * Stores a new title and date range on the project and mirrors them on the cover. The last text
 * element on the full cover container receives the title, or a new centred title element is added
 * when there is none. The spine container is then emptied and refilled from the holder.
 */
package com.minoto.archive.babybook;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.archive.SpineElementsBuilder;
import com.minoto.productbase.book.Container;

public class ProjectTitleUpdater {

    private BabyBookProjectHolder holder;

    public ProjectTitleUpdater(BabyBookProjectHolder holder) {
        this.holder = holder;
    }

    public void applyTitle(String title, String dateRange) {
        holder.project().name = title;
        holder.project().subname = dateRange;

        Container coverContainer = holder.project().cover.fullContainer();

        TextElement titleElement = null;
        // There is no break, so with several text elements the last one found receives the title.
        for (BaseElement element: coverContainer.elements) {
            if (element.isTextElement()) {
                titleElement = (TextElement)element;
            }
        }

        if (titleElement == null) {
            titleElement = createTitleElement();
            coverContainer.elements.add(titleElement);
        } else {
            titleElement.setText(title);
        }

        Container spineContainer = holder.project().cover.spineContainer();
        // The spine is rebuilt after name and subname are stored, so the builder gets the already
        // updated holder.
        spineContainer.elements.clear();
        spineContainer.elements.addAll(new SpineElementsBuilder().createSpineElements(holder));
    }

    private TextElement createTitleElement() {
        Container fullContainer = holder.project().cover.fullContainer();
        Container centerContainer = holder.project().cover.spineContainer();

        TextElement element = TextElement.defaultElement();
        element.type = "TextElement";
        element.textAlign = "center";
        element.textVAlign = "middle";
        element.setFontFamily("Roboto");
        // The width is one cover panel, so the x formula below reduces to bleed.left and the text
        // spans the whole left panel.
        element.width = (fullContainer.width - fullContainer.bleed.left - fullContainer.bleed.right) / 2.0
                - (centerContainer.width - centerContainer.bleed.left - centerContainer.bleed.right) / 2.0;
        element.height = 60.0;
        element.x = ((fullContainer.width - fullContainer.bleed.left - fullContainer.bleed.right) / 2.0
                - (centerContainer.width - centerContainer.bleed.left - centerContainer.bleed.right) / 2.0
                - element.width) / 2.0 + fullContainer.bleed.left;
        element.y = 2246.61 + fullContainer.bleed.top;
        element.setRelativeParentValue(fullContainer.width, fullContainer.height);
        // Font size is stored relative to the container height: 50 over a height of 2500 gives
        // 0.02.
        element.fontSize = 50.0 / ((double)fullContainer.height * 1.0);
        // Uses the project name, which applyTitle has already set to the new title.
        element.setText(holder.project().name);
        element.setFontColor("#000000");

        return element;
    }
}
