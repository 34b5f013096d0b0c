/*
 * Sends STUN binding requests over UDP and returns the outcome as a StunSession. queryServers
 * picks a non-loopback IPv4 address and binds one socket in a port range. It then queries each
 * server in turn on that socket and closes it at the end. queryWithSocket and queryWithAddress
 * build the request, record the local and server endpoints on the session, and hand off to
 * sendRequest. sendRequest retransmits with growing timeouts and matches replies by transaction
 * id. The query methods log failures as error events on the session instead of throwing them, so
 * callers must inspect the returned session.
 */
package com.calvatix.lib.stunclient

import java.io.IOException
import java.net.BindException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketAddress
import java.net.SocketTimeoutException

object StunClient {
    fun findLocalAddress(ifName: String = "", ipv6: Boolean = false): InetAddress {
        for (ni in NetworkInterface.getNetworkInterfaces()) {
            // A blank ifName matches every interface. The method returns the first matching
            // address found in enumeration order, so the result depends on the order of interfaces
            // and addresses.
            if (ni.isUp && !ni.isLoopback && (ifName == ni.name || ifName.isBlank())) {
                for (addr in ni.inetAddresses) {
                    val addrSize = addr.address.size
                    // && binds tighter than ||, so this reads as (ipv6 and 16 bytes) or (not ipv6
                    // and 4 bytes). That selects IPv6 or IPv4 addresses by their raw length.
                    if (ipv6 && addrSize == 16 || !ipv6 && addrSize == 4) {
                        return addr
                    }
                }
            }
        }
        throw StunException("Unable to get local IP")
    }

    fun bindSocket(address: InetAddress, minPort: Int, maxPort: Int): DatagramSocket {
        // Ports are tried in ascending order and the first successful bind wins. If minPort >
        // maxPort, the range is empty and BindException is thrown at once.
        for (port in minPort..maxPort) {
            var socket: DatagramSocket? = null
            try {
                // The socket is created unbound because reuseAddress only takes effect if it is
                // set before bind.
                socket = DatagramSocket(null)
                socket.reuseAddress = true
                socket.bind(InetSocketAddress(address, port))
                return socket
            } catch (e: IOException) {
                socket?.close()
                e.printStackTrace()
            }
        }
        throw BindException("Unable to bind socket")
    }


    fun resolveServer(server: String): InetSocketAddress {
        return server.toSocketAddress()
    }

    fun queryServers(
            servers: List<String>, useIF: String = "", minPort: Int = 20000, maxPort: Int = 65000,
            logger: ((String) -> Unit)? = null): List<Pair<String, StunSession>> {
        // ipv6 is left at its default of false, so the socket is always bound to an IPv4 address.
        val address = findLocalAddress(useIF)
        val socket = bindSocket(address, minPort, maxPort)
        val results = mutableListOf<Pair<String, StunSession>>()
        try {
            for (server in servers) {
                // queryWithSocket catches its own failures, so one unreachable server does not
                // stop the remaining queries. Results keep the order of servers.
                results.add(Pair(server, queryWithSocket(server, socket, logger)))
            }
        } finally {
            socket.close()
        }
        return results
    }

    fun queryFromLocalBind(server: String, localIp: String, localPort: Int): StunSession {
        val socket = DatagramSocket(localPort, InetAddress.getByName(localIp))
        // use closes the socket after the query, whether the query returns or throws.
        return socket.use { queryWithSocket(server, it) }
    }

    fun queryWithSocket(server: String, socket: DatagramSocket = DatagramSocket(),
                        logger: ((String) -> Unit)? = null,
                        vararg stunAttr: StunAttr): StunSession {
        val request = StunMessage(MessageType.BINDING_REQUEST)
        request.addAttributes(*stunAttr)
        val session = StunSession(request, logger = logger)

        session.eventLog.logMessage("start")

        val localAddr = socket.localAddress
        val localPort = socket.localPort
        session.setLocal(localAddr, localPort)

        try {
            val serverSock = server.toSocketAddress()
            session.setServer(serverSock)

            val resp = sendRequest(socket, serverSock, session.request, session)
            session.setResponse(resp)
        } catch (e: Exception) {
            e.printStackTrace()
            // A null exception message is stored as an empty string.
            session.eventLog.addEvent(StunErrorEvent(e.message?: "", stackTrace = e.stackTrace))
        }
        return session
    }


    fun queryWithAddress(serverSock: InetSocketAddress, socket: DatagramSocket = DatagramSocket(),
                        logger: ((String) -> Unit)? = null,
                        vararg stunAttr: StunAttr): StunSession {
        val request = StunMessage(MessageType.BINDING_REQUEST)
        request.addAttributes(*stunAttr)
        val session = StunSession(request, logger = logger)

        session.eventLog.logMessage("start")

        val localAddr = socket.localAddress
        val localPort = socket.localPort
        session.setLocal(localAddr, localPort)

        try {
            session.setServer(serverSock)

            val resp = sendRequest(socket, serverSock, session.request, session)
            // Unlike queryWithSocket, this method passes a description of the response straight to
            // the logger.
            if (logger != null) logger(resp.describe())
            session.setResponse(resp)
        } catch (e: Exception) {
            e.printStackTrace()
            session.eventLog.addEvent(StunErrorEvent(e.message?: "", stackTrace = e.stackTrace))
        }
        return session
    }

    @Throws(StunException::class, IOException::class)
    fun sendRequest(socket: DatagramSocket, dst: SocketAddress, reqMsg: StunMessage, record: StunRecord? = null): StunMessage {
        val startTs = System.currentTimeMillis()

        if (record != null) record.setStartTime(startTs)
        if (record != null) record.eventLog?.logMessage("stun request start", startTs)
        // Across the 9 tries the wait is 100, 200, 400, 800 and then 1600 ms for each later try,
        // about 9500 ms in the worst case.
        var timeout = INITIAL_TIMEOUT
        val bytes = reqMsg.toBytes();

        // A 65536-byte buffer holds any UDP payload and is reused for every receive.
        val packet = DatagramPacket(ByteArray(65536), 65536);
        // send Request
        for (n in 1..MAX_TRY) {
            // The deadline is fixed per try, so packets that are ignored do not extend the wait.
            val deadline = System.currentTimeMillis() + timeout
            record?.eventLog?.logMessage("send stun request try $n")
            try {
                socket.send(DatagramPacket(bytes, bytes.size, dst))
                // RECEIVE
                while (true) {
                    val remaining = (deadline - System.currentTimeMillis()).toInt()
                    // a timeout of 0 would block forever, so stop waiting here
                    if (remaining <= 0) {
                        // Leaving the loop here moves to the next try without doubling the
                        // timeout, because doubling happens only on SocketTimeoutException.
                        break
                    }
                    socket.soTimeout = remaining
                    socket.receive(packet)
                    val resp = StunMessage.parse(packet.data, 0, packet.length)
                    // Datagrams with another transaction id are skipped, such as replies to
                    // earlier requests on a shared socket.
                    if (resp.transactionId != reqMsg.transactionId) {
                        continue
                    }

                    val rspTs = System.currentTimeMillis()

                    record?.setEndTime(rspTs)
                    record?.eventLog?.logMessage("received stun response ${resp.messageType}", rspTs)
                    record?.eventLog?.logMessage("stun request finished", rspTs)
                    // The sender is taken from the received datagram, not from dst.
                    record?.setRemoteAddress(packet.address)
                    record?.setRemotePort(packet.port)



                    return resp
                }
            } catch (e: SocketTimeoutException) {
                // Example: 800 doubles to 1600, and 1600 stays at 1600 because MAX_TIMEOUT caps
                // it.
                timeout = Math.min(timeout * 2, MAX_TIMEOUT)
            }
        }

        val rspTs = System.currentTimeMillis()
        record?.setEndTime(rspTs)
        record?.eventLog?.logMessage("stun response not received after ${MAX_TRY} tries", rspTs)
        // The query methods catch this exception and record it as a StunErrorEvent.
        throw StunException("stun request failed")
    }

    fun String.toSocketAddress(defaultPort: Int = 3478): InetSocketAddress {
        val comps = this.split(":")
        try {
            return when (comps.size) {
                // host only - use default port
                1 -> InetSocketAddress(InetAddress.getByName(comps[0]), defaultPort)
                // host and port
                2 -> InetSocketAddress(InetAddress.getByName(comps[0]), comps[1].toInt())
                else -> throw StunException("Unable to convert $this to socket address: unsupported format")
            }
        } catch (e: IOException) {
            // A host that cannot be resolved raises UnknownHostException, an IOException, which is
            // wrapped here as StunException.
            throw StunException("Unable to convert $this to socket address: unsupported format: $e")
        }
    }

}
