/*
 * Holds one cutout result as a serializable bean. It has three string fields, a spend integer, and
 * a person count with an array of per-person boxes and scores, each exposed through plain getters
 * and setters.
 */
package com.syneno.blend.effect.pics.cutouterapp.utils;

import java.io.Serializable;

public class CutItem implements Serializable {

    public String foreground;
    public String labelmap;
    /**
     * The array is stored and returned by reference, so changes made through a getter's result
     * show up in this item.
     */
    public Person[] person_info;
    /**
     * Set separately from person_info; nothing here keeps it equal to that array's length.
     */
    public int person_num;
    public String scoremap;
    public int spend;

    public String getForeground() {
        return foreground;
    }

    public String getLabelmap() {
        return labelmap;
    }

    public Person[] getPerson_info() {
        return person_info;
    }

    public int getPerson_num() {
        return person_num;
    }

    public String getScoremap() {
        return scoremap;
    }

    public int getSpend() {
        return spend;
    }

    public void setForeground(String foreground) {
        this.foreground = foreground;
    }

    public void setLabelmap(String labelmap) {
        this.labelmap = labelmap;
    }

    public void setPerson_info(Person[] person_info) {
        this.person_info = person_info;
    }

    public void setPerson_num(int person_num) {
        this.person_num = person_num;
    }

    public void setScoremap(String scoremap) {
        this.scoremap = scoremap;
    }

    public void setSpend(int spend) {
        this.spend = spend;
    }

    /**
     * Describes one person as a box given by left, top, width and height, plus a score; all are
     * floats with no range checked here.
     */
    public static class Person implements Serializable {
        public float height;
        public float left;
        public float score;
        public float top;
        public float width;

        public float getHeight() {
            return height;
        }

        public float getLeft() {
            return left;
        }

        public float getScore() {
            return score;
        }

        public float getTop() {
            return top;
        }

        public float getWidth() {
            return width;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }
}
