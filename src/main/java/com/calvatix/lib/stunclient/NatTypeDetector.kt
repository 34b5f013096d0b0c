/*
 * Classifies the NAT or firewall in front of a local UDP socket by running STUN binding tests
 * against one server and, when needed, against the alternate address that server reports.
 * detectNatType calls runTests, which resets state, resolves the server and binds a socket. It
 * then runs tests I, II, I OTHER and III in that order, stopping as soon as the states gathered so
 * far decide a type. Each test stores a StunSession record and a state code that later tests and
 * the decision chain read. The socket is closed at the end of every run, so each run binds a fresh
 * one.
 */
package com.calvatix.lib.stunclient

import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.UUID

class NatTypeDetector(
  var server: String,
  var useIf: String = "",
  var usePort: Int = 0,
  var logger: ((String) -> Unit)? = null,
) {
  /**
   * Outcome codes: 0 until the test runs in the current run, -1 on failure, and 1 or 2 for the
   * outcomes each test distinguishes; runTests branches only on these.
   */
  var test1State = 0
  var test2State = 0
  var test1OtherState = 0
  var test3State = 0

  /**
   * initialize does not clear these records, so a record from an earlier run remains when a later
   * run stops before reaching that test.
   */
  var test1Record: StunSession? = null
  var test2Record: StunSession? = null
  var test3Record: StunSession? = null
  var test1OtherRecord: StunSession? = null

  private var sendSock: DatagramSocket? = null
  private var serverSock: InetSocketAddress? = null
  /**
   * Taken from test I's response. If it is null, the !! in performTest1Other throws, and runTests
   * turns that into TYPE_UNKNOWN.
   */
  private var otherAddress: InetSocketAddress? = null

  private val testId = UUID.randomUUID()

  /**
   * The trace label uses the first eight characters of the random UUID's string form.
   */
  val trace = EventLog("NAT Test " + testId.toString().slice(0..7), logger)

  val localIp get() = test1Record?.localAddress
  val mappedIp get() = test1Record?.mappedAddress

  /**
   * Stays -1 until a run completes; only detectNatType writes it.
   */
  var result = -1
    private set
  var finished = false

  // Test #I
  // send binding request to the server
  private fun performTest1() {
    trace.addMessage("NAT Test I begins")

    // Every query goes through the same socket, so each test observes the mapping for this one
    // local port.
    test1Record = StunClient.queryWithAddress(serverSock!!, sendSock!!, logger)
    if (test1Record!!.isSuccess) {
      val resp = test1Record!!.response!!
      otherAddress = resolveOtherAddress(resp)

      if (test1Record!!.mappedAddress == test1Record!!.localAddress && test1Record!!.mappedPort == test1Record!!.localPort) {
        test1State = 1
        trace.addMessage("Test I result: same address ${test1Record!!.localAddress?.hostAddress}:${test1Record!!.localPort}")
      } else {
        test1State = 2

        trace.addMessage(
          "Test I result: different address." +
            " local: ${test1Record!!.localAddress?.hostAddress}:${test1Record!!.localPort}" +
            " mapped: ${test1Record!!.mappedAddress?.hostAddress}:${test1Record!!.mappedPort}"
        )
      }
    } else {
      test1State = -1
      trace.addMessage("Test I result: failed to get mapped address")
    }

    trace.addMessage("NAT Test I finished")
  }

  // Test #I OTHER
  // send binding request to other server
  private fun performTest1Other() {
    trace.addMessage("NAT Test I OTHER begins")

    test1OtherRecord = StunClient.queryWithAddress(otherAddress!!, sendSock!!, logger)
    if (test1OtherRecord!!.isSuccess) {
      // A different mapping for a different destination gives state 2, which runTests reads as
      // symmetric NAT.
      if (test1OtherRecord!!.mappedAddress == test1Record!!.mappedAddress && test1OtherRecord!!.mappedPort == test1Record!!.mappedPort) {
        test1OtherState = 1
        trace.addMessage("Test I OTHER result: same mapped address ${test1OtherRecord!!.mappedAddress?.hostAddress}:${test1OtherRecord!!.mappedPort}")
      } else {
        test1OtherState = 2
        trace.addMessage(
          "Test I OTHER result: different mapped address." +
            " then: ${test1Record?.mappedAddress?.hostAddress}:${test1Record?.mappedPort}" +
            " this: ${test1OtherRecord!!.mappedAddress?.hostAddress}:${test1OtherRecord!!.mappedPort}"
        )
      }
    } else {
      test1OtherState = -1
      trace.addMessage("Test I OTHER result: failed to get mapped mapped address")
    }

    trace.addMessage("NAT Test I OTHER finished")
  }

  // Test #II
  // send binding request to the server
  // with both change IP flag and change port flag set
  private fun performTest2() {
    trace.addMessage("NAT Test II begins")

    val change = ChangeRequest(true, true)
    test2Record = StunClient.queryWithAddress(serverSock!!, sendSock!!, logger, change)

    // A reply that comes from the very address the request went to counts as failure, because with
    // both change flags set the reply should come from another address.
    if (!test2Record!!.isSuccess || test2Record!!.responseAddress == test2Record!!.requestAddress) {
      test2State = -1
      trace.addMessage("Test II result: failed to get mapped address")
    } else {
      test2State = 1
      trace.addMessage("Test II result: success. mapped address ${test2Record!!.mappedAddress?.hostAddress}:${test2Record!!.mappedPort}")
    }

    trace.addMessage("NAT Test II finished")
  }

  // Test #III
  // send binding request to the server
  // with only change port flag set
  private fun performTest3() {
    trace.addMessage("NAT Test III begins")

    val change = ChangeRequest(false, true)
    test3Record = StunClient.queryWithAddress(serverSock!!, sendSock!!, logger, change)

    // With only the change-port flag set, a reply from the same port counts as failure.
    if (!test3Record!!.isSuccess || test3Record!!.responsePort == test3Record!!.requestPort) {
      test3State = -1
      trace.addMessage("Test III result: failed to get mapped address")
    } else {
      test3State = 1
      trace.addMessage("Test III result: success. mapped address ${test3Record!!.mappedAddress?.hostAddress}:${test3Record!!.mappedPort}")
    }

    trace.addMessage("NAT Test III finished")
  }

  // try to find alternate server address
  private fun resolveOtherAddress(resp: StunMessage): InetSocketAddress? {
    // The first AddressAttribute flagged as the other address wins; later ones are ignored.
    for (attr in resp.attributes) {
      if (attr is AddressAttribute && attr.isOtherAddress) {
        return InetSocketAddress(attr.address, attr.port)
      }
    }
    trace.addMessage("no other address found in response message")
    return null
  }

  private fun initialize() {
    trace.addMessage("NAT Test init")
    // reset
    test1State = 0
    test2State = 0
    test1OtherState = 0
    test3State = 0
    result = -1
    finished = false

    // server
    try {
      serverSock = StunClient.resolveServer(server)
    } catch (e: Exception) {
      serverSock = null
      trace.addMessage("failed to resolve server: $e")
    }

    // socket
    try {
      // usePort is tried first; if binding fails, the code retries with 0 for both arguments.
      sendSock = StunClient.bindSocket(
        StunClient.findLocalAddress(useIf),
        usePort, usePort
      )
    } catch (e: Exception) {
      trace.addMessage("unable to bind port $usePort, try with random port")
      try {
        sendSock = StunClient.bindSocket(
          StunClient.findLocalAddress(useIf),
          0, 0
        )
      } catch (e: Exception) {
        trace.addMessage("failed to bind port")
      }
    }
  }

  private fun runTests(): Int {
    try {
      initialize()
      // If resolving or binding failed, no query is sent; the finally block still runs.
      if (serverSock == null || sendSock == null) {
        return TYPE_UNKNOWN
      }
      performTest1()
      if (test1State == -1) {
        return TYPE_UDP_BLOCKED
      }

      performTest2()
      // For example, test1State 2 (translated) with test2State 1 yields full cone NAT.
      if (test1State == 1 && test2State == 1) {
        return TYPE_OPEN_INTERNET
      } else if (test1State == 1 && test2State == -1) {
        return TYPE_SYMMETRIC_UDP_FIREWALL
      } else if (test1State == 2 && test2State == 1) {
        return TYPE_NAT_FULL_CONE
      }

      // Reached only when test1State is 2 and test2State is -1.
      performTest1Other()
      if (test1OtherState == 2) {
        return TYPE_NAT_SYMMETRIC
      } else if (test1OtherState == -1) {
        trace.addMessage("unexpected test I OTHER failure")
        return TYPE_UNKNOWN
      }

      performTest3()
      // A reply from a changed port means restricted cone; otherwise the NAT is port restricted.
      return if (test3State == 1) {
        TYPE_NAT_RESTRICTED_CONE
      } else {
        TYPE_NAT_PORT_RESTRICTED_CONE
      }
    } catch (e: Exception) {
      // Any exception, including from a !! on a missing address, is reported as TYPE_UNKNOWN.
      return TYPE_UNKNOWN
    } finally {
      // Runs on every return path, so the socket is released and finished is set even on early
      // exits.
      sendSock?.close()
      finished = true
    }
  }

  fun detectNatType(): Int {
    trace.addMessage("NAT Test begins")
    result = runTests()
    trace.addMessage("conclusion: $natTypeName")
    return result
  }

  /**
   * -1 or any other out-of-range value reads as "unknown".
   */
  val natTypeName get() = if (result in 0..TYPE_STRING.lastIndex) TYPE_STRING[result] else "unknown"

  companion object {
    const val TYPE_OPEN_INTERNET = 0
    const val TYPE_SYMMETRIC_UDP_FIREWALL = 1
    const val TYPE_NAT_FULL_CONE = 2
    const val TYPE_NAT_RESTRICTED_CONE = 3
    const val TYPE_NAT_PORT_RESTRICTED_CONE = 4
    const val TYPE_NAT_SYMMETRIC = 5
    const val TYPE_UDP_BLOCKED = 6
    const val TYPE_UNKNOWN = -1

    /**
     * The order must match the TYPE_ constants 0 to 6, since result indexes this array directly.
     */
    val TYPE_STRING =
      arrayOf(
        "open Internet",
        "symmetric udp firewall",
        "full cone NAT",
        "restricted cone NAT",
        "port restricted cone NAT",
        "symmetric NAT",
        "udp traffic blocked",
      )
  }
}
