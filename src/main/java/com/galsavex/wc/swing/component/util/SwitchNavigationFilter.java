/*
 * Chooses on each call between a wrapped navigation filter and the default caret behaviour, using
 * a lock counter, so caret moves made while locked skip the wrapped filter's rules. lockMain and
 * unlockMain are meant to be paired, and the counter lets locks nest.
 */
package com.galsavex.wc.swing.component.util;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

public class SwitchNavigationFilter extends NavigationFilter {

    private NavigationFilter main;
    /**
     * Never drops below zero because unlockMain ignores calls at zero; with three locks and one
     * unlock, the wrapped filter stays bypassed.
     */
    private int lock=0;

    public SwitchNavigationFilter(NavigationFilter main){
        super();
        this.main=main;
    }

    public void lockMain(){
        lock++;
    }

    public void unlockMain(){
        if(lock>0){
            lock--;
        }
    }

    public boolean isLock(){
        return lock>0;
    }

    @Override
    public void setDot(FilterBypass fb, int dot, Position.Bias bias) {
        // While locked, the NavigationFilter default places the caret exactly at dot through the
        // bypass; moveDot below follows the same rule.
        if(isLock()){
            super.setDot(fb, dot, bias);
        }else{
            main.setDot(fb, dot, bias);
        }
    }

    @Override
    public void moveDot(FilterBypass fb, int dot, Position.Bias bias) {
        if(isLock()){
            super.moveDot(fb, dot, bias);
        }else{
            main.moveDot(fb, dot, bias);
        }
    }

    @Override
    public int getNextVisualPositionFrom(JTextComponent text, int pos, Position.Bias bias, int direction, Position.Bias[] biasRet) throws BadLocationException {
        // Movement by direction, such as arrow keys, likewise uses the default position
        // computation while locked.
        if(isLock()){
            return super.getNextVisualPositionFrom(text, pos, bias, direction, biasRet);
        }else{
            return main.getNextVisualPositionFrom(text, pos, bias, direction, biasRet);
        }
    }

}
