package com.daldavio.sweepin.json.tastes;

/**
 * used whenever an error or failure response occours
 */
public class TastesError {
}
