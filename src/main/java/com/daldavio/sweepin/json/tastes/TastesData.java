/*
 * Tastes payload holding a list of integers, itself extending the shared header type.
 */
package com.daldavio.sweepin.json.tastes;

import com.daldavio.sweepin.json.WsHeader;

import java.util.List;

public class TastesData extends WsHeader {

    private List<Integer> tastes;

    public List<Integer> getTastes() { return tastes; }
}
