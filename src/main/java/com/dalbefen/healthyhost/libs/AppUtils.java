package com.dalbefen.healthyhost.libs;

/**
 * The helpers of A under the name some screens use.
 */
public class AppUtils extends A {
}
