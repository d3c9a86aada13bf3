package com.minoto.productbase.archive;

import android.text.TextPaint;

import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.IconElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.productbase.R;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.uilib.AppContextHolder;
import com.minoto.uilib.widget.TextStyleAttributes;

import java.util.ArrayList;
import java.util.List;

public final class SpineElementsBuilder {
    public List<BaseElement> createSpineElements(BaseBookHolder holder) {
        List<BaseElement> result = new ArrayList<>();
        result.add(createLogoElement(holder));
        result.add(createSpineNameElement(holder));
        result.add(createSpineSubnameElement(holder));
        return result;
    }

    private IconElement createLogoElement(BaseBookHolder holder) {
        Container container = holder.project().cover.spineContainer();
        IconElement element = (IconElement) ElementFactory.createElement("IconElement");

        element.width = 62;
        element.height = 62;
        // Centres the 62 px icon across the spine width and places its top 177 px below the top
        // bleed.
        element.x = (container.width - element.width) / 2;
        element.y = 177 + container.bleed.top;
        element.setRelativeParentValue(container.width, container.height);
        element.iconId = "logo";
        element.rot = 90;
        element.dep = 1;

        return element;
    }

    private TextElement createSpineNameElement(BaseBookHolder holder) {
        Container container = holder.project().cover.spineContainer();
        TextElement element = TextElement.defaultElement();

        element.type = "SpineTextElement";
        element.textAlign = "left";
        element.textVAlign = "middle";

        int initFontSize = 60;
        // Stored as a fraction of the spine height, so 60 px on a 3000 px spine is 0.02.
        element.fontSize = initFontSize * 1.0 / (container.height * 1.0);
        element.rot = 90;
        if ("ja".equalsIgnoreCase(LocaleHelper.getAppLocale(AppContext.getApplication()).getLanguage())) {
            element.setFontFamily("MotoyaLCedar");
        } else {
            element.setFontFamily("Roboto");
        }
        element.setText(holder.project().name);
        element.setFontColor("#000000");
        // The name box spans from 299 px below the top bleed to the spine's middle. For example, a
        // 3000 px spine with a 20 px top bleed gives a width of 1500 - 20 - 299 = 1181. The x and
        // y values put the box's centre on the spine's horizontal centre and at the middle of that
        // span.
        element.width = container.height / 2 - container.bleed.top - 299;
        element.height = container.width - container.bleed.left - container.bleed.right;
        element.x = (container.width - element.width) / 2;
        element.y = container.bleed.top + 299 + element.width / 2 - element.height / 2;
        element.setRelativeParentValue(container.width, container.height);
        element.dep = 2;

        // Shrink the font until the name fits on the spine with a 100px margin
        TextPaint p = new TextPaint();
        p.setTypeface(TextStyleAttributes.loadTypeface(AppContextHolder.appContext.getString(R.string.font_roboto_regular)));
        // Tries sizes from 60 px downward one at a time, measured with the Roboto regular typeface
        // loaded from resources whatever family was set. It stops at the first size narrower than
        // the box width minus 100, for example under 1081 for a 1181 px box. If no size fits, the
        // loop ends at 0.
        while (initFontSize > 0) {
            p.setTextSize(initFontSize);
            float w = p.measureText(element.getText());
            if (element.width - 100 > w) {
                break;
            }
            initFontSize--;
        }
        // Replaces the 60 px relative size set earlier with the fitted pixel size divided by the
        // spine height.
        element.fontSize = initFontSize * 1.0 / (container.height * 1.0);

        return element;
    }

    private TextElement createSpineSubnameElement(BaseBookHolder holder) {
        Container container = holder.project().cover.spineContainer();
        TextElement element = TextElement.defaultElement();

        element.type = "SpineTextElement";
        element.textAlign = "right";
        element.textVAlign = "middle";

        // The subname keeps the fixed 60 px size with no fitting step and uses Roboto for every
        // locale.
        int initFontSize = 60;
        element.setFontFamily("Roboto");
        element.fontSize = initFontSize * 1.0 / (container.height * 1.0);
        element.rot = 90;

        element.setText(holder.project().subname);
        element.setFontColor("#000000");
        // Measured down from the spine's middle, and y centres the box on that span. For example,
        // a 3000 px spine with a 20 px bottom bleed gives a width of 1500 - 177 - 20 + 50 = 1353,
        // so the span runs from 1500 to 2853.
        element.width = container.height / 2 - 177 - container.bleed.bottom + 50;
        element.height = container.width - container.bleed.left - container.bleed.right;
        element.x = (container.width - element.width) / 2;
        element.y = container.height / 2 + element.width / 2 - element.height / 2;
        element.setRelativeParentValue(container.width, container.height);
        element.dep = 3;

        return element;
    }
}
