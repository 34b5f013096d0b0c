/*
 * Records one binding exchange on top of StunRecord: the caller sets the local endpoint, the
 * server and the response, and the getters derive the mapped address from that response. Its event
 * log is named after the request's transaction id.
 */
package com.calvatix.lib.stunclient

import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * One binding request: where it went from and to, the response and the mapped address it gives.
 */
class StunSession(
    val request: StunMessage,
    logger: ((String) -> Unit)? = null
) : StunRecord(EventLog("STUN " + request.transactionId.describe(), logger)) {
    private var localAddr: InetAddress? = null
    private var localPortValue = 0
    private var server: InetSocketAddress? = null
    private var resp: StunMessage? = null

    val localAddress get() = localAddr
    val localPort get() = localPortValue
    val requestAddress get() = server?.address
    /**
     * This is 0 until setServer has been called.
     */
    val requestPort get() = server?.port ?: 0
    val response get() = resp

    /**
     * XOR-MAPPED-ADDRESS when present, else MAPPED-ADDRESS.
     */
    private val mapped: AddressAttribute?
        get() {
            // With no response yet, mapped is null, so mappedAddress is null, mappedPort is 0 and
            // isSuccess is false.
            val attrs = resp?.attributes ?: return null
            // XOR-MAPPED-ADDRESS wins even when it comes after a MAPPED-ADDRESS in the list.
            return attrs.firstOrNull { it is AddressAttribute && it.type == AttributeType.XOR_MAPPED_ADDRESS } as AddressAttribute?
                ?: attrs.firstOrNull { it is AddressAttribute && it.isMappedAddress } as AddressAttribute?
        }

    val mappedAddress get() = mapped?.address
    val mappedPort get() = mapped?.port ?: 0

    /**
     * Needs a success-class response that also has an address attribute; an error response or one
     * without an address gives false.
     */
    val isSuccess get() = resp?.messageType == MessageType.BINDING_RESPONSE && mapped != null

    fun setLocal(address: InetAddress, port: Int) {
        localAddr = address
        localPortValue = port
    }

    fun setServer(address: InetSocketAddress) {
        server = address
    }

    fun setResponse(response: StunMessage) {
        resp = response
    }
}
