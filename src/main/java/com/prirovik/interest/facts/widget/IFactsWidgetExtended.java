/*
 * Makes onUpdate start WidgetExtendedFactUpdateService in place of the base service.
 */
package com.prirovik.interest.facts.widget;

public class IFactsWidgetExtended extends IFactsWidget
{
    protected Class getFactsUpdateServiceClass()
    {
    	return WidgetExtendedFactUpdateService.class;
    }
}
