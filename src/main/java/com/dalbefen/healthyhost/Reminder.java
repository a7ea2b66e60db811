/*
 * Plain holder that stores a single reminder time and returns it unchanged.
 */
package com.dalbefen.healthyhost;

import java.util.Date;

public class Reminder
{
    private Date m_reminderTime;

    public Reminder(Date reminderTime)
    {
        m_reminderTime = reminderTime;
    }

    public Date getReminderTime(){ return m_reminderTime; }
}
