/*
 * Holds the user and goal parameters kept on the device and compares two snapshots of them.
 * cloneIt makes a copy, and getDifference checks fields in a fixed order and returns a code for
 * the first one that differs; equals reuses it, so equality means code 0. hrmInterval and
 * bikePerimeter are not compared, so snapshots differing only there count as equal.
 */
package com.zendavex.cardioconnect.setting;

import com.zendavex.library.utils.zhy.L;

import java.io.Serializable;

/**
 * 设备中保存的参数
 *
 */
public class ParameterVO implements Cloneable, Serializable {
    private final static String TAG = "ParameterVO";
    private static final long serialVersionUID = 1L;

    private int unit;// 单位
    private int height;// 身高
    private int weight;// 体重
    private int stride; // 步幅
    private int targetType; // 目标类型
    private int targetValue; // 目标值
    private int hrmInterval; // 心率间隔
    private int bikePerimeter; // 骑行周长
    private int age;
    private int gender; // 性别
    private int timeZone;

    public int getHrmInterval() {
        return hrmInterval;
    }

    public void setHrmInterval(int hrmInterval) {
        this.hrmInterval = hrmInterval;
    }

    public int getBikePerimeter() {
        return bikePerimeter;
    }

    public void setBikePerimeter(int bikePerimeter) {
        this.bikePerimeter = bikePerimeter;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * All fields are primitives, so the shallow copy from Object.clone shares nothing with the
     * original. The class implements Cloneable, so the catch never runs and null is never
     * returned.
     */
    public ParameterVO cloneIt() {
        ParameterVO copy = null;
        try {
            copy = (ParameterVO) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 返回第一个不同之处
     *
     * @param param
     * @return 8 单位改变<br />
     * 5 身高改变<br />
     * 6 体重改变<br />
     * 7 步幅改变<br />
     * 目标类型或目标值改变时返回新的目标类型（新类型为0时返回12）<br />
     * 9 年龄改变 <br />
     * 10 性别改变 <br />
     * 11 时区改变 <br />
     * 0 无不同
     */
    public int getDifference(ParameterVO param) {
        // The order unit, height, weight, stride, target type, target value, age, gender, time
        // zone decides which code is returned when several fields differ; a change to both height
        // and age reports only the height code. param must not be null.
        int changed = 0;
        if (unit != param.getUnit()) {
            changed = SettingConfig.TYPE_UNIT;
        } else if (height != param.getHeight()) {
            changed = SettingConfig.PHSICAL_TYPE_HEIGHT;
        } else if (weight != param.getWeight()) {
            changed = SettingConfig.PHSICAL_TYPE_WEIGHT;
        } else if (stride != param.getStride()) {
            changed = SettingConfig.PHSICAL_TYPE_STRIDE;
        } else if (targetType != param.getTargetType()) {
            // A target type or value change returns the new target type, or 12 when that type is
            // 0, so that it never reads as "no difference".
            changed = param.getTargetType() != 0 ? param.getTargetType() : 12;
        } else if (targetValue != param.getTargetValue()) {
            // Example: with target type 2 on both sides and values 8000 and 10000 the result is 2;
            // with target type 0 the same value change gives 12.
            changed = param.getTargetType() != 0 ? param.getTargetType() : 12;
        } else if (age != param.getAge()) {
            changed = SettingConfig.TYPE_AGE;
        } else if (gender != param.getGender()) {
            changed = SettingConfig.TYPE_GENDER;
        } else if (timeZone != param.getTimeZone()) {
            changed = SettingConfig.TYPE_TIME_ZONE;
        }
        L.e(TAG, "getDifference: changed=" + changed);
        return changed;
    }

    /**
     * 比较是否相同，根据 {@link ParameterVO#getDifference(ParameterVO)} 的函数判断是否为不同
     */
    @Override
    public boolean equals(Object o) {
        // Equality means getDifference returns 0, so it follows the same field list.
        return o != null && o instanceof ParameterVO
                && getDifference((ParameterVO) o) == 0;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }
}
