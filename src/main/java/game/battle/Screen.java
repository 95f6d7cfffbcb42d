package game.battle;

import game.Component;

import javax.microedition.lcdui.Graphics;

/**
 * 屏幕接口
 */
public interface Screen extends Component {

    /**
     * 初始化屏幕资源
     */
    void init();

    /**
     * 每帧逻辑更新
     */
    void update();

    /**
     * 渲染屏幕
     * @param g 画笔对象
     */
    void paint2(Graphics g);

    /**
     * 释放屏幕资源
     */
    void release();
}
