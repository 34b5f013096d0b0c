package com.calvatix.sharebox.site;

/**
 * Session of a verified token.
 */
class TokenSession {
}
