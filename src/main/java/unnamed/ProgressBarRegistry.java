/*
 * Keeps up to ten named scroll or progress bars, each an array of eight shorts laid out as the
 * attributes comment describes. Their current value moves in response to keys, touch drags or a
 * timer. Entries are found by name through a linear search. register and the create aliases add
 * entries, and setBounds and setValue edit them. handleInput and advance keep slot 5 within 0 to
 * [7] - [3], and draw paints a bar only while [3] is below [7]. The tables are static and are
 * allocated together on the first register, whether at start or after clear().
 */
package unnamed;

public class ProgressBarRegistry {
    private static String[] names;
    private static short[][] attributes;// 进度条属性：0=x坐标(横向偏移), 1=y坐标, 2=宽度, 3=高度(条宽), 4=未使用, 5=当前值(滑块位置), 6=最小值, 7=最大值(长度)
    /**
     * Per slot, the last touch reading while scrolling inside the bar area, or -1 when there is
     * none.
     */
    private static short[] lastTouchTime;
    /**
     * Per slot, the last touch reading while dragging the thumb, or -1 when no drag is active.
     */
    private static short[] dragStartTime;
    /**
     * Shared by all bars: a drag on one bar keeps the drag branch active even after the touch
     * leaves its thumb.
     */
    private static boolean dragging;

    public static int register(String id, short[] initialValues) {
        if (names == null) {
            names = new String[10];
            attributes = new short[10][];
            lastTouchTime = new short[10];
            dragStartTime = new short[10];
            for (int i = 0; i < 10; i++) {//循环10次，将lastTouchTime和dragStartTime两个数组初始化为-1
                lastTouchTime[i] = -1;
                dragStartTime[i] = -1;
            }
        }
        
        int existingIndex;
        // An existing id is left unchanged and 2 is returned; setBounds relies on this to
        // overwrite the entry instead.
        if ((existingIndex = indexOf(id)) >= 0) {
            return 2;
        }
        
        // Try to find empty slot
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                names[i] = id;
                // Values not supplied stay 0; an empty array leaves every attribute at 0.
                attributes[i] = new short[8];
                
                for (int j = 0; j < initialValues.length; j++) {
                    attributes[i][j] = initialValues[j];
                }
                return 0;
            }
        }
        
        ScreenUtil.showMessage("添加信息面板缓冲区溢出！");
        
        // Buffer full: drop all entries and retry
        names = new String[10];
        attributes = new short[10][];
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                names[i] = id;
                attributes[i] = new short[8];
                
                for (int j = 0; j < initialValues.length; j++) {
                    attributes[i][j] = initialValues[j];
                }
                ScreenUtil.showMessage("删除缓存并添加信息面板缓冲区成功！");
                return 0;
            }
        }
        
        return 1;
    }

    public static int register(String id) {
        return register(id, new short[0]);
    }

    public static int create(String id) {
        return register(id);
    }

    public static int create(String id, short[] initialValues) {
        return register(id, initialValues);
    }

    /**
     * Registers id with these values, or, when it is already registered, overwrites the start of
     * its array with them.
     */
    public static void setBounds(String id, short[] values) {
        if (register(id, values) == 2) {
            short[] state = attributes[indexOf(id)];
            for (int j = 0; j < values.length; j++) {
                state[j] = values[j];
            }
        }
    }

    public static void setContentSize(String id, int contentWidth, int contentHeight) {
        // Writes contentWidth into slot 6 and contentHeight into slot 7 through the int overload.
        setBounds(id, contentWidth, contentHeight);
    }

    public static void setContent(String id, int contentWidth, int contentHeight) {
        setBounds(id, contentWidth, contentHeight);
    }

    public static void reset(String id) {
        unregister(id);
    }

    public static void clear(String id) {
        unregister(id);
    }

    public static void unregister(String id) {
        int index;
        if ((index = indexOf(id)) >= 0) {
            names[index] = null;
            attributes[index] = null;
            lastTouchTime[index] = -1;
            dragStartTime[index] = -1;
        }
    }

    /**
     * After this, the next register allocates every table again, which also resets the touch
     * arrays to -1.
     */
    public static void clear() {
        names = null;
        attributes = null;
    }

    public static void setBounds(String id, int min, int max) {
        int index;
        if ((index = indexOf(id)) >= 0) {
            attributes[index][6] = (short)min;
            attributes[index][7] = (short)max;
        }
    }

    public static void setValue(String id, int value) {
        int index;
        if ((index = indexOf(id)) >= 0) {
            attributes[index][5] = (short)value;
        }
    }

    /**
     * Returns -1 for an unknown id, 1 when stepping back from 0, 2 when stepping forward has no
     * room, and 0 otherwise. Bit 1 of inputType enables keys 1 and 2, which move the value by 10;
     * bit 2 enables touch.
     */
    public static int handleInput(String id, int inputType) {
        int Height = Fonts.measureHeight(4460,0);
        int Width = Fonts.measureWidth(4460,0);
        
        int index;
        if ((index = indexOf(id)) < 0) {
            return -1;
        }
        
        if ((inputType & 1) == 1 && (Input.isHeld(1) || Input.isPressed(1))) {
            // Keyboard input
            if (attributes[index][5] == 0) {
                return 1;
            }
            
            attributes[index][5] -= 10;
            if (attributes[index][5] < 0) {
                attributes[index][5] = 0;
            }
        } else if ((inputType & 1) == 1 && (Input.isHeld(2) || Input.isPressed(2))) {
            int maxRange;
            // The range is [7] - [3]: with [7]=300 and [3]=100 the value runs from 0 to 200, and
            // 195 + 10 is clamped to 200.
            if ((maxRange = attributes[index][7] - attributes[index][3]) <= 0) {
                return 2;
            }
            
            if (attributes[index][5] == maxRange) {
                return 2;
            }
            
            attributes[index][5] += 10;
            if (attributes[index][5] > maxRange) {
                attributes[index][5] = (short)maxRange;
            }
        } else if ((inputType & 2) == 2) {
            // Touch input
            short value = attributes[index][5]; 
            int maxRange = attributes[index][7] - attributes[index][3];
            // y2 is the track length left over for the thumb, whose height comes from
            // Fonts.measureHeight. The thumb's top is slot 1 plus the value's share of y2, so with
            // y2 80 and value 100 of 200 it sits 40 below slot 1.
            int y2 = attributes[index][3] - Height;
            int y = attributes[index][1];
            if (maxRange > 0) {
                y += y2 * value / maxRange;
            }
            
            // The thumb box sits at the right edge of the bar, padded by 5 on each side. While
            // dragging, any touch inside the DialogManager area keeps the drag going.
            if (
                y2 > 0 && (
                    Input.isInRegion(8, (attributes[index][0] + attributes[index][2] - Width) - 5, y - 5, Width + 10, Height + 10)
                        || (
                            dragging && Input.isInRegion(8, 5, 5, 
                                                            DialogManager.width, DialogManager.height)
                        )
                )
            ) {
                int Y2;
                Y2 = Input.getTouchTime();
                dragging = true;
                if (dragStartTime[index] != -1) {
                    // Scales the change in touch reading from track pixels to value units: with y2
                    // 80 and range 200, a move of 4 adds 10. Hitting either end clamps the value
                    // and ends the drag.
                    int y_to = Y2 - dragStartTime[index];
                    y2 = y_to * maxRange  / y2;
                    attributes[index][5] += y2;
                    if (attributes[index][5] > maxRange) {
                        attributes[index][5] = (short)maxRange;
                        dragging = false;
                        dragStartTime[index] = -1;
                    }
                    
                    if (attributes[index][5] < 0) {
                        attributes[index][5] = 0;
                        dragging = false;
                        dragStartTime[index] = -1;
                    }
                }
                
                dragStartTime[index] = (short) Y2;
            } else {
                if (!dragging && Input.isInRegion(8, attributes[index][0], attributes[index][1], attributes[index][2], attributes[index][3])) {
                    int _old=Input.getTouchTime();
                    if (lastTouchTime[index] != -1) {
                        // Scrolling inside the bar changes the value by the previous reading minus
                        // the current one, so the value moves opposite to the reading, clamped to
                        // 0..[7]-[3].
                        attributes[index][5] +=lastTouchTime[index] - _old;
                        int _old2=attributes[index][7] - attributes[index][3];
                        if (attributes[index][5] > _old2) {
                            attributes[index][5] = (short)_old2;
                        }
                        
                        if (attributes[index][5] < 0) {
                            attributes[index][5] = 0;
                        }
                    }
                    
                    lastTouchTime[index] = (short)_old;
                    return 0;
                } else {
                    // A touch outside both areas resets all tracking for this bar.
                    lastTouchTime[index] = -1;
                    dragging = false;
                    dragStartTime[index] = -1;
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Steps the value by one when at least interval has passed since startTime, where a startTime
     * of 0 means now. Returns -1 for an unknown id, 0 when not yet due, 2 when the range is empty
     * and 3 after a step.
     */
    public static int advance(String id, long interval, long startTime) {
        int shouldPlay = 0;
        if (startTime == 0L) {
            startTime = GameStateMachine.getCurrentTime();
        }
        
        if (GameStateMachine.getCurrentTime() - startTime >= interval) {
            shouldPlay = 1;
        }
        
        int index;
        if ((index = indexOf(id)) < 0) {
            return -1;
        }
        
        int max = attributes[index][7] - attributes[index][3];
        if (shouldPlay != 0) {
            if (max > 0) {
                // The value wraps to 0 when it reaches [7] - [3]. With [7]=300 and
                // [3]=100, that happens when the value reaches 200.
                if (attributes[index][5] == max) {
                    attributes[index][5] = 0;
                    return 3;
                }
                
                attributes[index][5]++;
                if (attributes[index][5] > max) {
                    attributes[index][5] = 0;
                }
                return 3;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    // 绘制进度条
    public static boolean draw(String id, int x, int y, int width) {
        int index;
        // Draws only when [7] exceeds [3], passing the range and current value; returns whether it
        // drew.
        if ((index = indexOf(id)) >= 0 && attributes[index][3] < attributes[index][7]) {
            Painter.drawProgress(x, y, width, attributes[index][7] - attributes[index][3], attributes[index][5], 1);
            return true;
        } else {
            return false;
        }
    }

    public static boolean drawScrollBar(String id, int x, int y, int length) {
        return draw(id, x, y, length);
    }

    public static boolean drawScrollbar(String id, int x, int y, int length) {
        return draw(id, x, y, length);
    }

    public static boolean place(String id, int x, int y, int length) {
        return draw(id, x, y, length);
    }

    public static boolean setScrollArea(String id, int x, int y, int length) {
        return draw(id, x, y, length);
    }

    public static int update(String id, int inputType) {
        return handleInput(id, inputType);
    }

    public static int poll(String id, int inputType) {
        return handleInput(id, inputType);
    }

    public static int handleScroll(String id, int inputType) {
        return handleInput(id, inputType);
    }

    public static short[] getBounds(String id) {
        return getState(id);
    }

    public static short[] values(String id) {
        return getState(id);
    }

    public static short[] state(String id) {
        return getState(id);
    }

    /**
     * Returns the stored array itself, so writes to it change the bar; an unknown id gets a new
     * all-zero array that is not stored.
     */
    public static short[] getState(String id) {
        int index;
        if ((index = indexOf(id)) >= 0) {
            return attributes[index];
        } else {
            return new short[]{0, 0, 0, 0, 0, 0, 0, 0};
        }
    }

    /**
     * Matches names with equals and skips freed slots; returns -1 when the id is absent or before
     * the first register.
     */
    private static int indexOf(String id) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && id.equals(names[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
