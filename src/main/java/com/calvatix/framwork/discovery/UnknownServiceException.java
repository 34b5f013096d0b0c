/*
 * An IOException subtype with no members of its own.
 */
package com.calvatix.framwork.discovery;

import java.io.IOException;

class UnknownServiceException extends IOException{
}
