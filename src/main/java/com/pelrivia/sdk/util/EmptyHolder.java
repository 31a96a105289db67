package com.pelrivia.sdk.util;

/**
 * @class EmptyHolder
 * @brief Empty placeholder class
 */

public class EmptyHolder {
}
