/*
 * Unchecked, message-free error getObjectRequestUrl raises for token reply type 2.
 */
package com.e.oss;

public class OssException extends RuntimeException {
}
