package com.syvedex.calendar.adapter;

/**
 * Parameter type of the month-cell loader task; the task is run without parameters.
 */
public class CellParams {
}
