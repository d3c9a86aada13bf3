/*
 * Lays out the art-book cover, then fills it: a three-by-three photo grid on the left half of the
 * full cover, and another on the right half whose middle-row right cell is kept free for a title
 * block. Photos go into the grid, and title, subtitle and spine text are written last.
 * layoutPhotoGrid and setCoverTitle derive cell size and the right grid's origin from the same
 * margin getters and the cover and spine containers, so the title block lands on the free cell.
 * fillPhotos only fills cells that layoutPhotoGrid has created. Each public layout method first
 * removes existing elements of the types it adds.
 */
package com.minoto.archive.artbook.model;

import android.text.TextPaint;
import android.text.TextUtils;

import com.minoto.archive.R;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.IconElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.SizeUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.archive.SpineElementsBuilder;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;
import com.minoto.uilib.widget.TextStyleAttributes;

import java.util.ArrayList;
import java.util.List;

public final class CoverBuilder
{
    private BaseBookHolder holder;
    public CoverBuilder(BaseBookHolder holder){
        this.holder=holder;
    }

    /**
     * Cell width is half the cover, minus the left bleed, the half spine beyond its bleed, the
     * left margin, the centre gap and two inner gaps, split three ways. For example, a cover 4000
     * wide with left bleed 50 and a 200-wide spine with no bleed gives 2000 - 50 - 100 - 192.32 -
     * 300 - 72 = 1285.68. Each cell is then 428.56 wide, and the right grid starts at x = 2000 +
     * 100 + 300 = 2400.
     */
    public void layoutPhotoGrid() {
        Container cover=holder.project().cover.fullContainer();
        Container spine=holder.project().cover.spineContainer();
        removeElementsOfType(cover.elements,"PhotoElement");
        double totalWidth=cover.width/2-cover.bleed.left-(spine.width/2-spine.bleed.left)-getLeftMargin()-getCenterGap()-2*getGap();
        double eleWidth=totalWidth/3;
        double totalHeight=cover.height-cover.bleed.top-cover.bleed.bottom-getTopMargin()-getBottomMargin()-2*getGap();
        double eleHeight=totalHeight/3;
        BaseElement ele;
        double x,y;
        // Depth counts up across all cells: the left grid takes 1 to 9 and the right grid's eight
        // cells take 10 to 17, all below the title block at 99.
        int dep=1;
        //生成左侧3排格子
        double leftStartX=cover.bleed.left+getLeftMargin();
        double leftStartY=cover.bleed.top+getTopMargin();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                x=leftStartX+(eleWidth+getGap())*j;
                y=leftStartY+(eleHeight+getGap())*i;
                ele=createElement("PhotoElement", cover.width, cover.height, eleWidth, eleHeight, x, y, dep++);
                cover.elements.add(ele);
            }
        }

        //生成右侧3排格子，中间一排最右侧的格子留给标题
        double rightStartX=cover.width/2+(spine.width/2-spine.bleed.left)+getCenterGap();
        double rightStartY=cover.bleed.top+getTopMargin();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                x=rightStartX+(eleWidth+getGap())*j;
                y=rightStartY+(eleHeight+getGap())*i;
                // Row 1, column 2 of the right grid stays empty, and setCoverTitle puts the black
                // rectangle and text there.
                if(i==1 && j==2)
                    continue;

                ele=createElement("PhotoElement", cover.width, cover.height, eleWidth, eleHeight, x, y, dep++);
                cover.elements.add(ele);
            }
        }
    }
    /**
     * 按顺序在图片格子中填充相片
     */
    public void  fillPhotos(List<Image> images){
        // Fixed images are taken wherever they appear while cells remain, and other images share
        // the remaining slots in list order. With 17 cells, 3 fixed images and 20 images, 14
        // non-fixed ones are taken and the loop stops at 17. If fixed images outnumber cells,
        // selectionCount is negative and only fixed images are used, capped at the cell count.
        int fixedCount=0;
        for(Image image:images){
            if(SizeUtils.isFixedImage(image.imageUrl))
                fixedCount++;
        }
        Container cover=holder.project().cover.fullContainer();
        int availableSelectionCount=cover.getPhotoElements().size();
        int selectionCount=availableSelectionCount-fixedCount;
        List<Image> selection=new ArrayList<>();
        for(Image image:images){
            if(selection.size()>=availableSelectionCount)
                break;

            if(SizeUtils.isFixedImage(image.imageUrl)){
                selection.add(image);
                continue;
            }

            if(selectionCount>0){
                selection.add(image);
                selectionCount--;
            }
        }

        cover.useImages(selection);
    }

    /**
     * These layout constants are in cover units and are read by both the grid and the title
     * placement; the bottom margin mirrors the top.
     */
    public double getGap(){
        return 36;
    }
    public double getTopMargin(){
        return 111.01;
    }
    public double getBottomMargin(){
        return getTopMargin();
    }
    public double getLeftMargin(){
        return 192.32;
    }
    public double getCenterGap(){
        return 300;
    }

    /**
     * Stores title and subtitle on the project and replaces the cover's icon and text elements
     * with a title block, then rebuilds the spine text. It repeats the cell-size and right-origin
     * formulas from layoutPhotoGrid, so editing the formula in only one method would move the
     * block off the free cell.
     */
    public void setCoverTitle(String title,String subTitle) {
        holder.project().name=title;
        holder.project().subname=subTitle;
        Container cover=holder.project().cover.fullContainer();
        Container spine=holder.project().cover.spineContainer();
        removeElementsOfType(cover.elements,"IconElement");
        removeElementsOfType(cover.elements,"TextElement");
        double totalWidth=cover.width/2-cover.bleed.left-(spine.width/2-spine.bleed.left)-getLeftMargin()-getCenterGap()-2*getGap();
        double eleWidth=totalWidth/3;
        double totalHeight=cover.height-cover.bleed.top-cover.bleed.bottom-getTopMargin()-getBottomMargin()-2*getGap();
        double eleHeight=totalHeight/3;

        double x,y;
        int dep;
        BaseElement ele;
        double rightStartX=cover.width/2+(spine.width/2-spine.bleed.left)+getCenterGap();
        double rightStartY=cover.bleed.top+getTopMargin();
        // Column 2 of row 1 of the right grid is the cell that layoutPhotoGrid leaves empty.
        x=rightStartX+(eleWidth+getGap())*2;
        y=rightStartY+(eleHeight+getGap())*1;

        //底层黑色矩形
        dep=99;
        // The rectangle sits at depth 99 and the title at 100. The subtitle is at 101, or at 100
        // when no title element is added, so the text stays above the rectangle.
        ele=createBlackRect(cover.width, cover.height,eleWidth,eleHeight,x,y,dep);
        cover.elements.add(ele);

        //标题
        ele=createTitleElement(cover.width, cover.height,eleWidth,eleHeight,x,y,++dep);
        if(ele!=null){
            cover.elements.add(ele);
            dep++;
        }

        //副标题
        ele=createSubtitleElement(cover.width, cover.height,eleWidth,eleHeight,x,y,dep);
        cover.elements.add(ele);

        // Existing SpineTextElement entries are removed before the builder's spine elements are
        // added.
        removeElementsOfType(spine.elements,"SpineTextElement");
        spine.elements.addAll(new SpineElementsBuilder().createSpineElements(holder));
    }

    private BaseElement createBlackRect(double parentWidth, double parentHeight, double width,double height,double x,double y,int dep){
        IconElement ele=(IconElement) createElement("IconElement",parentWidth,parentHeight,width,height,x,y,dep);
        ele.iconId = "black_rect";
        return ele;
    }
    /**
     * The title fills the upper half of the cell minus 10 units and is bottom-aligned, so it sits
     * just above the cell's middle.
     */
    private BaseElement createTitleElement(double parentWidth, double parentHeight, double width,double height,double x,double y,int dep){
        String text=holder.project().name;
        TextElement ele=TextElement.defaultElement();
        ele.textAlign ="center";
        ele.textVAlign ="bottom";
        ele.setFontFamily("Kurale");
        ele.width=width;
        ele.height=height/2-10;


        ele.x=x+(ele.width-ele.width)/2;
        ele.y=y;

        ele.setRelativeParentValue(parentWidth, parentHeight);

        ele.setText(text);
        ele.setFontColor("#ffffff");

        ele. rot=0;
        ele.dep=dep;

        int fontSize=0;
        //根据标题实际宽度计算适合的字
        int maxFontSize=90;
        TextPaint textPaint=new TextPaint();
        textPaint.setTypeface(TextStyleAttributes.loadTypeface(StringResources.getString(R.string.font_kurale_regular)));
        // Tries sizes from 90 down to 1 and keeps the first whose measured text width is under the
        // element width minus 20; if none fits, fontSize stays 0. The size is stored as a fraction
        // of cover height, so size 60 on a cover 2000 high becomes 0.03.
        for(int i=maxFontSize;i>0;i--){
            textPaint.setTextSize(i);
            float textWidth=textPaint.measureText(ele.getText());
            if(ele.width-20 > textWidth){
                fontSize=i;
                break;
            }
        }
        ele.fontSize = fontSize * 1.0 / (parentHeight * 1.0);
        return ele;
    }
    /**
     * The subtitle takes the lower half of the cell, starting 10 units below the middle and
     * top-aligned, leaving a 20-unit gap under the title. It uses the same fitting loop with a cap
     * of 80.
     */
    private BaseElement createSubtitleElement(double parentWidth, double parentHeight, double width,double height,double x,double y,int dep){
        String subTitle=holder.project().subname;
        TextElement ele=TextElement.defaultElement();
        ele.textAlign ="center";
        ele.textVAlign ="top";
        ele.setFontFamily("Kurale");
        ele.width=width;
        ele.height=height/2-10;
        ele.y=y+height/2+10;
        ele.x=x+(width-ele.width)/2;

        ele.setRelativeParentValue(parentWidth,parentHeight);

        ele.rot=0;
        ele.dep=dep;
        ele.setText(subTitle);
        ele.setFontColor("#ffffff");
        int maxFontSize=80;
        int fontSize=0;
        //根据标题实际宽度计算适合的字

        TextPaint textPaint=new TextPaint();
        textPaint.setTypeface(TextStyleAttributes.loadTypeface(StringResources.getString(R.string.font_kurale_regular)));
        for(int i=maxFontSize;i>0;i--){
            textPaint.setTextSize(i);
            float textWidth=textPaint.measureText(ele.getText());
            if(ele.width-20 > textWidth){
                fontSize=i;
                break;
            }
        }

        ele.fontSize = fontSize * 1.0 / (parentHeight * 1.0);
        return ele;
    }
    /**
     * Collects matches first and removes them afterwards, because removing inside the for-each
     * would throw ConcurrentModificationException. Photo elements release their image before they
     * are dropped.
     */
    private void removeElementsOfType(List<BaseElement> elements,String typeId){
        List<BaseElement> toRemoveElements=new ArrayList<>();
        for(BaseElement ele:elements){
            if(TextUtils.equals(ele.type,typeId)){
                toRemoveElements.add(ele);
                if(ele.isPhotoElement()){
                    ((PhotoElement)ele).releaseImage();
                }
            }
        }
        elements.removeAll(toRemoveElements);
    }
    /**
     * Places a new element at absolute x, y with the given size and depth and no rotation, and
     * passes the parent size to setRelativeParentValue.
     */
    private BaseElement createElement(String eleType,double parentWidth,double parentHeight,double width,double height,double x,double y,int dep){
        BaseElement ele= ElementFactory.createElement(eleType);

        ele.x=x;
        ele.y=y;
        ele.width=width;
        ele.height=height;

        ele.setRelativeParentValue(parentWidth,parentHeight);

        ele. rot=0;
        ele.dep=dep;
        return ele;
    }

}
