/*
 * Paints a weather widget in one of three layouts, chosen by the model's type. Layout 1 is a
 * single line with the city name, a status message, a weather icon and the current summary. Layout
 * 2 is a status line followed by a list of days, where highlighted days expand to show four index
 * values. Layout 3 is just the icon and the summary. update draws everything into a fresh ARGB
 * image the size of the component and then copies that image out, and while painting it stores
 * rectangles back on the component: one area under FUNCTION_SHOW_ALL for layouts 1 and 3, and one
 * per day for layout 2.
 */
package com.dordenia.framework.widget.desktop.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.WeatherInfo;
import com.dordenia.framework.widget.desktop.OWeather;
import com.dordenia.framework.widget.desktop.model.OWeatherModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OWeatherUI extends BasicPanelUI implements ChangeListener {
    /**
     * 控件本身
     */
    private OWeather comp;

    /**
     * 数据模型
     */
    private OWeatherModel model;

    /**
     * 资源管理
     */
    private UIAdapterUtil adapterUtil;

    /**
     * 构造函数
     */
    public OWeatherUI(JComponent component) {
        // The cast requires this UI to be installed on an OWeather; any other component raises
        // ClassCastException here.
        comp = (OWeather) component;
        adapterUtil = UIAdapterUtil.getInstance();
    }

    /**
     * 组件渲染生成
     */
    public static ComponentUI createUI(JComponent component) {
        return new OWeatherUI(component);
    }

    @Override
    public void update(Graphics g, JComponent component) {
        // The field is cached on the first paint, but drawing always reads the component's current
        // model.
        if (model == null) {
            model = comp.getModel();
        }

        // BufferedImage rejects a zero width or height, so painting relies on the component
        // already having a non-empty size.
        BufferedImage bufferedImage = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
        drawElements(bufferedImage.createGraphics(), comp.getModel());
        g.drawImage(bufferedImage, 0, 0, null);
    }

    /**
     * 绘制元素
     */
    private void drawElements(Graphics g, OWeatherModel model) {
        Graphics2D gtd = (Graphics2D) g;

        int offsetX = 0;
        int offsetY = 0;
        int fontHeight = 0;
        // Half the component width; layout 2 places index labels and values at 0, a quarter, a
        // half and three quarters of the width, for example 0, 50, 100 and 150 on a 200 px widget.
        int indexGap = comp.getWidth() / 2;
        FontMetrics fontMetrics = null;
        // Saved so that each branch can restore it; only layout 2 changes the composite.
        Composite oriComposite = gtd.getComposite();

        switch (model.getType()) {
            case 1:
                gtd.setFont(model.getCityFont());
                gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                fontMetrics = gtd.getFontMetrics();

                Rectangle2D rect = fontMetrics.getStringBounds(model.getCity(),
                        gtd);
                int textHeight = (int) rect.getHeight();
                gtd.setColor(model.getBackColor());
                // Centres the text box vertically and adds the ascent to get the baseline; for a
                // height of 30, a text height of 16 and an ascent of 13, the baseline is 7 + 13 =
                // 20.
                int offsetFontY = (comp.getHeight() - textHeight) / 2
                        + fontMetrics.getAscent();
                // Drawing first in the back colour one pixel down and right, then in the fore
                // colour, gives the text a drop shadow.
                OriPainter.drawString(gtd, model.getCity(), offsetX + 1,
                        offsetFontY + 1);
                gtd.setColor(model.getForeColor());
                OriPainter.drawString(gtd, model.getCity(), offsetX,
                        offsetFontY);

                // The compound assignment narrows the double sum back to int and leaves a gap one
                // space wide after the city.
                offsetX += rect.getWidth() + fontMetrics.stringWidth(" ");

                if (comp.getStatusMessage() != null
                        && !comp.getStatusMessage().isEmpty()) {
                    gtd.setFont(model.getContentFont());
                    fontMetrics = gtd.getFontMetrics();

                    rect = fontMetrics.getStringBounds(
                            comp.getStatusMessage(), gtd);
                    textHeight = (int) rect.getHeight();
                    offsetFontY = (comp.getHeight() - textHeight) / 2
                            + fontMetrics.getAscent();
                    OriPainter.drawString(gtd, comp.getStatusMessage(),
                            offsetX, offsetFontY);
                }

                // The summary reuses the last computed baseline and font: the status message's if
                // one was drawn, otherwise the city's.
                if (comp.getCurWeatherInfo() != null) {
                    WeatherInfo curDay = comp.getCurWeatherInfo();

                    if (curDay.getPhenomenaIcon() != null) {
                        gtd.drawImage(
                                curDay.getPhenomenaIcon(),
                                offsetX,
                                offsetY
                                        + (comp.getHeight() - curDay
                                        .getPhenomenaIcon().getHeight()) / 2,
                                null);
                        offsetX += curDay.getPhenomenaIcon().getWidth();
                    }

                    gtd.setColor(model.getBackColor());
                    OriPainter.drawString(gtd, curDay.getShowMessage(),
                            offsetX + 1, offsetFontY + 1);
                    gtd.setColor(model.getForeColor());
                    OriPainter.drawString(gtd, curDay.getShowMessage(),
                            offsetX, offsetFontY);

                    // Stores the area from the summary's left edge, with the component's full
                    // width and height, under FUNCTION_SHOW_ALL in the component's function area
                    // map; it is rewritten on every paint.
                    comp.getFunctionArea().put(
                            "FUNCTION_SHOW_ALL",
                            new Rectangle(offsetX, offsetY, comp.getWidth(),
                                    comp.getHeight()));
                }
                gtd.setComposite(oriComposite);
                break;

            case 2:
                gtd.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
                gtd.setColor(adapterUtil.getGlobalColor("BLACK"));
                // Applies the component's own alpha value to everything drawn in this layout.
                gtd.setComposite(AlphaComposite.getInstance(
                        AlphaComposite.SRC_OVER, comp.getComposite()));
                gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                fontMetrics = gtd.getFontMetrics();

                fontHeight = fontMetrics.getHeight();
                // Baseline offset within a row one line height tall; with an 18 px line height,
                // the text sits 12 px below the top of its row.
                int textOffset = fontHeight * 2 / 3;
                // 绘制状态信息
                OriPainter.drawString(gtd, comp.getStatusMessage(), offsetX,
                        offsetY + textOffset);
                // 绘制日期-分割线
                offsetX = 0;
                // Below the status row comes a one-pixel divider as wide as the component.
                offsetY += fontHeight;
                int lineSize = 1;
                gtd.setColor(adapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
                gtd.fillRect(offsetX, offsetY, comp.getWidth(), lineSize);
                // 绘制日期-详情
                offsetY += lineSize;

                // Rows stack downward: each day takes one row, and a day with its indexes shown
                // takes three.
                for (WeatherInfo info : model.getWeatherCache()) {
                    int areaHeight = fontHeight;
                    /*当天期*/
                    if (info.isShowIndex()) {
                        // A highlighted day gets a grey band behind its summary row and, beneath
                        // it, a light blue block two rows tall for the index lines.
                        gtd.setColor(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY"));
                        gtd.fillRect(offsetX, offsetY, comp.getWidth(),
                                fontHeight);
                        gtd.setColor(adapterUtil.getGlobalColor("LIGHT_BLUE"));
                        gtd.fillRect(offsetX, offsetY + fontHeight,
                                comp.getWidth(), 2 * fontHeight);
                    }

                    gtd.setColor(adapterUtil.getGlobalColor("BLACK"));
                    OriPainter.drawString(gtd, info.getShowMessage(), offsetX,
                            offsetY + textOffset);

                    if (info.isShowIndex()) {
                        gtd.setColor(adapterUtil.getGlobalColor("WHITE"));
                        // Index lines use white text in the small font; the title font is restored
                        // afterwards so that later rows are unaffected.
                        gtd.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
                        offsetY += fontHeight;
                        areaHeight += fontHeight;
						/*
						 * 绘制穿衣指数
						 */
                        OriPainter.drawString(gtd, "穿衣指数", offsetX, offsetY
                                + textOffset);
                        OriPainter.drawString(gtd, info.getCladIndex(), offsetX
                                + indexGap / 2, offsetY + textOffset);
                        OriPainter.drawString(gtd, "洗车指数", offsetX + indexGap,
                                offsetY + textOffset);
                        OriPainter.drawString(gtd, info.getCarWashIndex(),
                                offsetX + indexGap * 3 / 2, offsetY
                                        + textOffset);
						/*
						 * 绘制紫外线指数
						 */
                        offsetY += fontHeight;
                        areaHeight += fontHeight;
                        OriPainter.drawString(gtd, "紫外线指数", offsetX, offsetY
                                + textOffset);
                        OriPainter.drawString(gtd,
                                info.getUltravioletIndex(), offsetX
                                        + indexGap / 2, offsetY + textOffset);
                        OriPainter.drawString(gtd, "PM指数", offsetX + indexGap,
                                offsetY + textOffset);
                        OriPainter.drawString(gtd, info.getPmIndex(), offsetX
                                + indexGap * 3 / 2, offsetY + textOffset);

                        gtd.setFont(adapterUtil
                                .getGlobalFont("SMALL_TITLE_FONT"));
                    }

                    // offsetY has advanced two rows for a highlighted day, so the top is moved
                    // back by 2 * fontHeight to cover all three rows; a day starting at y 19 with
                    // fontHeight 18 is recorded from 19 to 73.
                    if (info.isShowIndex()) {
                        comp.getWeatherInfoArea().put(
                                info,
                                new Rectangle(offsetX, offsetY - 2
                                        * fontHeight, comp.getWidth(),
                                        areaHeight));

                    } else {
                        comp.getWeatherInfoArea().put(
                                info,
                                new Rectangle(offsetX, offsetY, comp
                                        .getWidth(), areaHeight));

                    }
                    // Moves to the next row; for a highlighted day this steps past its last index
                    // line.
                    offsetY += fontHeight;
                }
                gtd.setComposite(oriComposite);
                break;
            case 3:
                // Layout 3 draws the icon and the summary only, with the summary centred
                // vertically on its own string bounds.
                gtd.setFont(model.getCityFont());
                gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                fontMetrics = gtd.getFontMetrics();
                gtd.setColor(model.getBackColor());

                if (comp.getCurWeatherInfo() != null) {
                    WeatherInfo curDay = comp.getCurWeatherInfo();

                    if (curDay.getPhenomenaIcon() != null) {
                        gtd.drawImage(
                                curDay.getPhenomenaIcon(),
                                offsetX,
                                offsetY
                                        + (comp.getHeight() - curDay
                                        .getPhenomenaIcon().getHeight()) / 2,
                                null);
                        offsetX += +curDay.getPhenomenaIcon().getWidth();
                    }

                    gtd.setColor(model.getBackColor());

                    rect = fontMetrics.getStringBounds(
                            curDay.getShowMessage(), gtd);
                    int fontY = (comp.getHeight() - (int) rect.getHeight())
                            / 2 + fontMetrics.getAscent();
                    OriPainter.drawString(gtd, curDay.getShowMessage(),
                            offsetX + 1, fontY + 1);
                    gtd.setColor(model.getForeColor());
                    OriPainter.drawString(gtd, curDay.getShowMessage(),
                            offsetX, fontY);

                    comp.getFunctionArea().put(
                            "FUNCTION_SHOW_ALL",
                            new Rectangle(offsetX, offsetY, comp.getWidth(),
                                    comp.getHeight()));
                }
                gtd.setComposite(oriComposite);
                break;

            default:
                break;
        }
    }

    /**
     * Cuts characters from the end until the text fits the width, always starting by dropping the
     * last two; "abcdef" tries "abcd", then "abc" and so on, down to the empty string, while texts
     * of one character or fewer come back unchanged.
     */
    private String subStringWidth(String text, int width, FontMetrics fontMetrics) {
        for (int i = text.length() - 2; i >= 0; i--) {
            text = text.substring(0, i);
            if (fontMetrics.stringWidth(text) <= width) {
                break;
            }
        }
        return text;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Each change event triggers a full repaint, which rebuilds the image and every stored
        // area.
        comp.repaint();
    }
}
