/*
 * Stand-in for the obfuscated body model that PPBodyFatInScaleVo holds; nothing reads its members,
 * so it is a plain class.
 */
package uu;

public class b_2 {
}
