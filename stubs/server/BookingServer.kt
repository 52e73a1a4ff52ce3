/*
 * Stand-in for the operator's booking server, the API that api/ApiInterface calls, which can't be
 * had here. Plain JDK HTTP on 127.0.0.1, seeded from stubs/server/booking-data.json and kept in
 * memory: it checks passwords and OTPs, stores customers, finds routes for a city pair and date
 * with each service's notice where the seed data gives one,
 * keeps the seats of earlier bookings, computes fares, discounts and cancellation charges, books
 * round trips where the operator offers them (both legs quoted and paid, or held by phone, together, each leg a
 * ticket of its own), moves tickets to another date, moves wallet money and keeps tickets, profiles
 * and feedback. An OTP it sends is printed, as an SMS would reach a phone, and tests read it
 * through lastOtp(). An online booking is answered for the card gateway the operator's settings
 * name (Razorpay, Worldline or PhonePe), and the gateway's answer books it or frees its seats.
 * Its payment page stands in for the web gateway behind pay_gay_url, for
 * tickets, round trips, held phone bookings and wallet top-ups, and answers unpaid unless a test
 * replaces gatewayAnswer. It serves each booked ticket and its tax invoice as a PDF (PDFBox).
 */
package bookingserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import kotlin.math.roundToLong

class BookingServer(
    private val port: Int = 0,
    dataFile: File = File(System.getProperty("booking.server.data") ?: "stubs/server/booking-data.json")
) {
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    /** The operator's settings, as its staff would change them. */
    val operator: JsonObject get() = data.getAsJsonObject("operator")
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var http: HttpServer? = null

    /** Decides what the web payment gateway answers for a ticket's PNR or a top-up's order; unpaid unless a test says so. */
    @Volatile
    var gatewayAnswer: (pnr: String, amount: Double) -> Boolean = { _, _ -> false }

    class Customer(
        val id: Int, var firstName: String, var lastName: String, var email: String,
        var mobile: String, var password: String, var dob: String, var gender: String,
        val referralCode: String, var balance: Double, var promotionalBalance: Double
    ) {
        val token: String = UUID.randomUUID().toString().replace("-", "")
        var active = true
        val transactions = mutableListOf<JsonObject>()
        val recentSearches = mutableListOf<JsonObject>()
        var milesSpent = 0
    }

    class Passenger(val seat: String, val name: String, val age: String, val sex: String, val fare: Double) {
        var status = "Booked"
    }

    class Ticket(
        val pnr: String, var resId: Int, val route: JsonObject, var date: LocalDate,
        var boardingId: Int, val dropId: Int, val passengers: List<Passenger>,
        val email: String, var mobile: String, val customer: Customer?, val fare: JsonObject
    ) {
        var status = "Pending"
        var paymentMethod = "Online"
        var transactionId = ""
        var cashCoupons: List<JsonObject> = emptyList()
        var rating = 0
        var ratingComment = ""
        val createdAt: LocalDateTime = LocalDateTime.now()
        val total: Double get() = fare.get("payble_amount").asDouble
        /** Booked (paid or held by phone), whatever became of it later. */
        val issued: Boolean get() = status != "Pending" && status != "Payment Failed"
    }

    private class Otp(val mobile: String, val code: String)

    /** Why a booking can't be made, as the reply that says so. */
    private class Refused(val reply: JsonObject) : Exception(reply.toString())

    private val customers = mutableListOf<Customer>()
    private val tickets = linkedMapOf<String, Ticket>()
    private val otps = mutableMapOf<String, Otp>()
    private val sentOtps = mutableMapOf<String, String>()
    private val deviceTokens = mutableMapOf<String, String>()
    private val packageRequests = mutableListOf<JsonObject>()
    private val topUps = mutableMapOf<String, Pair<Customer, Double>>()
    private val issuedCoupons = mutableListOf<JsonObject>()
    private val feedbacks = mutableListOf<JsonObject>()
    /** The two legs of each round trip, onward first, under the round trip's number. */
    private val roundTrips = mutableMapOf<String, List<Ticket>>()
    /** The Razorpay order of each PNR or round trip paid through Razorpay. */
    private val razorpayOrders = mutableMapOf<String, String>()
    private var pnrCounter = 4100
    private var txnCounter = 7700

    init {
        data.getAsJsonArray("customers").forEach { c ->
            val o = c.asJsonObject
            val customer = Customer(
                customers.size + 1, o.s("first_name"), o.s("last_name"), o.s("email"), o.s("mobile_number"),
                o.s("password"), o.s("dob"), o.s("gender"), o.s("referral_code"),
                o.d("wallet_balance"), o.d("promotional_balance")
            )
            if (customer.balance > 0) addTransaction(customer, customer.balance, "Credit", "Wallet Recharge", "Opening balance")
            if (customer.promotionalBalance > 0) addTransaction(customer, customer.promotionalBalance, "Credit", "Booking Cash Back", "Opening promotional balance", true)
            customers.add(customer)
        }
    }

    val url: String get() = "http://127.0.0.1:${http!!.address.port}/"

    fun start(): BookingServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange -> serve(exchange) }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The last OTP sent to this mobile number, as the phone would have received it. */
    @Synchronized
    fun lastOtp(mobile: String): String? = sentOtps[mobile]

    /** The stars and comment the customer gave the trip with this PNR, or null when it is not rated. */
    @Synchronized
    fun ratingOf(pnr: String): Pair<Int, String>? = tickets[pnr]?.takeIf { it.rating > 0 }?.let { it.rating to it.ratingComment }

    /** The bus, car and package hire requests kept so far, as they were posted. */
    @Synchronized
    fun packageRequests(): List<JsonObject> = packageRequests.toList()

    // HTTP plumbing

    private class Req(val method: String, val path: String, val params: Map<String, String>, val token: String?, val body: String) {
        fun p(name: String): String = params[name] ?: ""
        val json: JsonObject by lazy {
            runCatching { JsonParser.parseString(body).asJsonObject }.getOrElse { JsonObject() }
        }
    }

    /** An answer: [body] as UTF-8 text, or [bytes] as they are (a PDF). */
    private class Reply(val status: Int, val type: String, val body: String, val location: String? = null, val bytes: ByteArray? = null)

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = parseForm(uri.rawQuery).toMutableMap()
            if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
                params.putAll(parseForm(body))
            }
            val token = exchange.requestHeaders.getFirst("Authorization")
            synchronized(this) { route(Req(exchange.requestMethod, uri.path.trimStart('/'), params, token, body)) }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "application/json", gson.toJson(obj("code" to 500, "message" to "Server error: ${e.message}")))
        }
        val bytes = reply.bytes ?: reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (reply.bytes != null) reply.type else "${reply.type}; charset=utf-8")
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?): Map<String, String> =
        if (text.isNullOrEmpty()) emptyMap() else text.split("&").filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore("=")
            val v = it.substringAfter("=", "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun json(value: Any?): Reply = Reply(200, "application/json", gson.toJson(toJson(value)))

    private fun route(r: Req): Reply = when (r.path) {
        "operator_meta.json" -> json(operatorMeta())
        "chat_config.json" -> json(data.get("chat_config"))
        "recent_searches.json" -> json(obj("code" to 200, "recent_search" to (customer(r)?.recentSearches ?: emptyList<JsonObject>())))
        "device_tokens.json" -> json(sendFcmToken(r))
        "about_us.json" -> json(obj("code" to 200, "about_us" to data.s("about_us")))
        "privacy_policy.json" -> json(obj("privacy_policy" to data.o("operator").s("privacy_policy")))
        "contact_us.json" -> json(data.get("contact_us"))
        "contact_us_by_city.json" -> json(contactUsByCity())
        "package_form.json" -> json(obj("code" to 200, "package_types" to arr(obj("id" to 1, "name" to "Bus"), obj("id" to 2, "name" to "Car"), obj("id" to 4, "name" to "Package Hire"))))
        "package_booking.json" -> json(packageBooking(r))
        "login.json" -> json(login(r))
        "signup.json" -> json(signup(r))
        "login_otp.json" -> json(loginWithOtp(r))
        "confirm_login_otp.json" -> json(confirmLoginWithOtp(r))
        "validate_mobile.json" -> json(validateMobile(r))
        "forgot_password.json" -> json(forgotPassword(r))
        "reset_password.json" -> json(resetPassword(r))
        "change_password.json" -> json(changePassword(r))
        "personal_info.json" -> json(personalInfo(r))
        "update_personal_info.json" -> json(updatePersonalInfo(r))
        "smart_miles.json" -> json(smartMiles(r))
        "account_status.json" -> json(accountStatus(r))
        "refer_and_earn.json" -> json(referAndEarn(r))
        "city_pairs.json" -> json(obj("code" to 200, "result" to cityPairs()))
        "cities.json" -> json(data.get("cities"))
        "deals.json" -> json(obj("code" to 200, "promotion_coupons" to coupons("promotion").map { couponInfo(it) }))
        "available_routes.json" -> json(availableRoutes(r))
        "service_details.json" -> json(serviceDetails(r))
        "fare_break_up.json" -> json(fareBreakup(r))
        "deals_for_reservation.json" -> json(dealsForReservation(r))
        "previous_pnr.json" -> json(previousPnr(r))
        "validate_coupon.json" -> json(validateCoupon(r))
        "validate_coupon_otp.json" -> json(validateCouponOtp(r))
        "resend_coupon_otp.json" -> json(resendCouponOtp(r))
        "book_ticket.json" -> json(bookTicket(r))
        "book_round_trip.json" -> json(bookRoundTrip(r))
        "ticket_details.json" -> json(ticketDetails(r))
        "tax_invoice.json" -> json(taxInvoice(r))
        "feedback_queries.json" -> json(data.get("feedback_queries"))
        "feedback.json" -> json(feedback(r))
        "pre_postpone_ticket.json" -> json(prePostpone(r))
        "pay_phone_booking.json" -> json(payPhoneBooking(r))
        "bookings.json" -> json(bookings(r))
        "existing_travellers.json" -> existingTravellers(r)
        "rate_service.json" -> json(rateService(r))
        "get_boarding_stages.json" -> json(boardingStages(r))
        "update_ticket.json" -> json(updateTicket(r))
        "cancellation_charges.json" -> json(cancellationCharges(r))
        "cancel_ticket.json" -> json(cancelTicket(r))
        "get_customer_balance.json" -> json(wallet(r, false))
        "wallet_transactions.json" -> json(wallet(r, true))
        "add_money.json" -> json(addMoney(r))
        "states.json" -> json(obj("code" to 200, "message" to "", "states" to data.getAsJsonArray("states").map { obj("name" to it.asString, "is_selected" to false) }))
        "pin_code_details.json" -> json(pinCodeDetails(r))
        "phonepe_success.json" -> json(if (tickets[r.p("pnr_number")]?.status == "Booked") "Booked" else "Payment not received")
        "conpay_techprocess3.json" -> json(worldlineAnswer(r))
        "razorpay_success.json", "razorpay_failure.json" -> json(razorpayAnswer(r))
        "payment_gateway" -> gatewayPage(r)
        "ticket_success", "ticket_failure" -> Reply(200, "text/html", "<html><body>${if (r.path == "ticket_success") "Payment received" else "Payment not completed"} for ${r.p("pnr_number").ifEmpty { r.p("pnr") }.ifEmpty { r.p("order_id") }}</body></html>")
        else -> ticketPdf(r.path) ?: Reply(404, "application/json", gson.toJson(obj("code" to 404, "message" to "No such path: ${r.path}")))
    }

    // Settings and reference data

    private fun operatorMeta(): JsonObject {
        val result = data.getAsJsonObject("operator").deepCopy()
        result.addProperty("server_date", LocalDate.now().toString())
        return obj("code" to 200, "message" to "", "result" to arr(result))
    }

    private fun contactUsByCity(): List<JsonObject> =
        data.getAsJsonArray("contact_us").map { it.asJsonObject }.groupBy { it.s("city_name") }
            .map { (city, branches) -> obj("city_name" to city, "branch_details" to branches) }

    private fun cityName(id: Int): String =
        data.getAsJsonArray("cities").map { it.asJsonObject }.first { it.i("id") == id }.s("name")

    private fun cityPairs(): List<JsonObject> = data.getAsJsonArray("city_pairs").map { p ->
        val (o, d) = p.asJsonArray.map { it.asInt }
        obj("origin" to obj("id" to o, "name" to cityName(o)), "destination" to obj("id" to d, "name" to cityName(d)))
    }

    /** The state and city of a pin code, or without a pin code the state a GST number's first two digits stand for. */
    private fun pinCodeDetails(r: Req): JsonObject {
        val gst = r.p("gst_number")
        if (gst.isNotEmpty() && !Regex("\\d{2}[A-Z]{5}\\d{4}[A-Z][1-9A-Z]Z[0-9A-Z]").matches(gst)) {
            return obj("code" to 422, "message" to "Invalid GST number")
        }
        if (r.p("pin_code").isEmpty() && gst.isNotEmpty()) {
            val state = data.o("gst_state_codes").s(gst.take(2)).ifEmpty {
                return obj("code" to 404, "message" to "Unknown GST state code ${gst.take(2)}")
            }
            return obj("code" to 200, "message" to "", "result" to obj("pin_code" to "", "state" to state, "city" to ""))
        }
        val pin = data.getAsJsonObject("pin_codes").getAsJsonObject(r.p("pin_code"))
            ?: return obj("code" to 404, "message" to "Unknown pin code ${r.p("pin_code")}")
        return obj("code" to 200, "message" to "", "result" to pin)
    }

    private fun packageBooking(r: Req): JsonObject {
        val b = r.json
        val missing = listOf("passenger_name", "mobile_number", "from", "to").filter { b.s(it).isBlank() }
        if (missing.isNotEmpty()) return obj("code" to 422, "message" to "Please fill ${missing.joinToString(", ")}")
        if (!Regex("\\d{10}").matches(b.s("mobile_number"))) return obj("code" to 422, "message" to "Invalid mobile number")
        packageRequests.add(b)
        return obj("code" to 200, "message" to "Thank you for posting your request, we will contact you shortly")
    }

    private fun sendFcmToken(r: Req): JsonObject {
        if (r.p("fcm_token").isEmpty()) return obj("code" to "422", "message" to "Token missing")
        deviceTokens[r.p("device_id")] = r.p("fcm_token")
        return obj("code" to "200", "message" to "Token saved")
    }

    // Customers, sessions and OTPs

    private fun customer(r: Req): Customer? = r.token?.let { t -> customers.firstOrNull { it.token == t } }

    private fun customerJson(c: Customer) = obj(
        "authentication_token" to c.token, "first_name" to c.firstName, "last_name" to c.lastName,
        "email" to c.email, "mobile_number" to c.mobile, "age" to age(c.dob), "dob" to c.dob, "gender" to c.gender
    )

    private fun age(dob: String): Int? = parseDate(dob)?.let { java.time.Period.between(it, LocalDate.now()).years }

    private fun session(c: Customer, message: String) =
        obj("code" to 200, "success" to true, "message" to message, "body" to obj("message" to message, "customer" to customerJson(c)))

    private fun deactivated(c: Customer) = obj(
        "code" to 491, "success" to false, "message" to "Your account is deactivated",
        "body" to obj("message" to "Your account is deactivated", "auth_token" to c.token)
    )

    private fun sendOtp(mobile: String): String {
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        val key = UUID.randomUUID().toString()
        otps[key] = Otp(mobile, code)
        sentOtps[mobile] = code
        println("SMS to $mobile: your OTP is $code")
        return key
    }

    /** True once for the OTP sent under this key to this mobile; a used OTP is gone. */
    private fun checkOtp(key: String, mobile: String, code: String): Boolean {
        val otp = otps[key] ?: return false
        if (otp.mobile != mobile || otp.code != code) return false
        otps.remove(key)
        return true
    }

    private fun byLogin(login: String): Customer? =
        customers.firstOrNull { it.email.equals(login, true) || it.mobile == login }

    private fun login(r: Req): JsonObject {
        val user = r.json.o("user")
        val c = byLogin(user.s("email"))
        if (c == null || c.password != user.s("password")) {
            return obj("code" to 401, "success" to false, "message" to "Invalid email or password",
                "body" to obj("message" to "Invalid email or password"))
        }
        return if (c.active) session(c, "Signed in successfully") else deactivated(c)
    }

    private fun signup(r: Req): JsonObject {
        val u = r.json.o("user")
        fun fail(m: String) = obj("code" to 422, "success" to false, "message" to m, "body" to obj("message" to m))
        val mobile = u.s("mobile_number")
        when {
            u.s("first_name").isBlank() -> return fail("First name can't be blank")
            !Regex("\\d{10}").matches(mobile) -> return fail("Mobile number must have 10 digits")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(u.s("email")) -> return fail("Email is invalid")
            u.s("password").length < 8 -> return fail("Password is too short (minimum is 8 characters)")
            u.s("password") != u.s("password_confirmation") -> return fail("Password confirmation doesn't match Password")
            customers.any { it.email.equals(u.s("email"), true) } -> return fail("Email has already been taken")
            customers.any { it.mobile == mobile } -> return fail("Mobile number has already been taken")
        }
        // an OTP sent for signup is checked even where the operator does not ask for one
        if ((data.o("operator").b("enable_otp_on_signup") || u.s("otp_key").isNotEmpty()) && !checkOtp(u.s("otp_key"), mobile, u.s("otp"))) {
            return fail("Invalid OTP")
        }
        val referrer = r.p("referral_code").takeIf { it.isNotEmpty() }?.let { code -> customers.firstOrNull { it.referralCode == code } }
        if (r.p("referral_code").isNotEmpty() && referrer == null) return fail("Invalid referral code")
        val c = Customer(
            customers.size + 1, u.s("first_name"), u.s("last_name"), u.s("email"), mobile, u.s("password"),
            u.s("dob"), u.s("gender"), "REF${1000 + customers.size + 1}", 0.0, 0.0
        )
        customers.add(c)
        referrer?.let {
            val amount = data.o("referral").d("referral_amount")
            it.balance += amount
            addTransaction(it, amount, "Credit", "Refer and Earn", "Referral of ${c.firstName}")
        }
        return session(c, "Signed up successfully")
    }

    private fun loginWithOtp(r: Req): JsonObject {
        val c = customers.firstOrNull { it.mobile == r.p("mobile_number") }
            ?: return obj("code" to "404", "message" to "No account is registered with this mobile number")
        if (!c.active) return obj("code" to "491", "message" to "Your account is deactivated", "body" to obj("auth_token" to c.token))
        return obj("code" to "200", "message" to "OTP sent", "body" to obj("key" to sendOtp(c.mobile), "message" to "OTP sent to ${c.mobile}"))
    }

    private fun confirmLoginWithOtp(r: Req): JsonObject {
        val c = customers.firstOrNull { it.mobile == r.p("mobile_number") }
        if (c == null || !checkOtp(r.p("key"), c.mobile, r.p("otp"))) {
            return obj("code" to 422, "success" to false, "message" to "Invalid OTP", "body" to obj("message" to "Invalid OTP"))
        }
        return if (c.active) session(c, "Signed in successfully") else deactivated(c)
    }

    private fun validateMobile(r: Req): JsonObject {
        val mobile = r.p("mobile_number")
        fun fail(m: String) = obj("code" to 422, "message" to m, "body" to obj("message" to m))
        if (!Regex("\\d{10}").matches(mobile)) return fail("Mobile number must have 10 digits")
        if (customers.any { it.mobile == mobile }) return fail("Mobile number is already registered, please login")
        return obj("code" to 200, "message" to "", "body" to obj("otp_key" to sendOtp(mobile), "message" to "OTP sent to $mobile"))
    }

    private fun forgotPassword(r: Req): JsonObject {
        val user = r.json.o("user")
        val c = byLogin(user.s("mobile_number").ifEmpty { user.s("email") })
            ?: return obj("code" to "404", "message" to "No account found", "body" to obj("message" to "No account found"))
        if (user.s("mobile_number").isEmpty()) {
            // The reset instructions are only printed to the console here and no mail is sent,
            // although the reply says they were sent.
            println("Mail to ${c.email}: password reset instructions")
            return obj("code" to "200", "message" to "Instructions sent", "body" to obj("key" to "", "message" to "Instructions sent"))
        }
        return obj("code" to "200", "message" to "OTP sent", "body" to obj("key" to sendOtp(c.mobile), "message" to "OTP sent"))
    }

    private fun resetPassword(r: Req): JsonObject {
        val b = r.json
        val c = customers.firstOrNull { it.mobile == b.s("mobile_number") }
        fun fail(m: String) = obj("code" to 422, "message" to m, "body" to m)
        if (c == null) return fail("No account found")
        if (b.s("new_password").length < 8) return fail("Password is too short (minimum is 8 characters)")
        if (b.s("new_password") != b.s("confirm_password")) return fail("Password confirmation doesn't match Password")
        if (!checkOtp(b.s("key"), c.mobile, b.s("new_otp"))) return fail("Invalid OTP")
        c.password = b.s("new_password")
        return obj("code" to 200, "message" to "Password Changed", "body" to "Password Changed")
    }

    private fun changePassword(r: Req): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login again", "body" to obj("message" to "Please login again"))
        val u = r.json.o("user")
        fun fail(m: String) = obj("code" to 422, "message" to m, "body" to obj("message" to m))
        if (u.s("old_password") != c.password) return fail("Current password is wrong")
        if (u.s("password").length < 8) return fail("Password is too short (minimum is 8 characters)")
        if (u.s("password") != u.s("password_confirmation")) return fail("Password confirmation doesn't match Password")
        c.password = u.s("password")
        return session(c, "Password changed successfully")
    }

    private fun personalInfo(r: Req): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login again")
        return obj("code" to 200, "message" to "", "name" to c.firstName, "last_name" to c.lastName,
            "email" to c.email, "mobile_number" to c.mobile, "profile_pic" to "")
    }

    /** Saves name, email and mobile number; an email or mobile number of another account is refused. */
    private fun updatePersonalInfo(r: Req): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login again")
        val email = r.p("email").trim()
        val mobile = r.p("mobile_number").trim()
        fun fail(m: String) = obj("code" to 422, "message" to m)
        when {
            r.p("first_name").isBlank() -> return fail("First name can't be blank")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> return fail("Email is invalid")
            !Regex("\\d{10}").matches(mobile) -> return fail("Mobile number must have 10 digits")
            customers.any { it != c && it.email.equals(email, true) } -> return fail("Email has already been taken")
            customers.any { it != c && it.mobile == mobile } -> return fail("Mobile number has already been taken")
        }
        c.firstName = r.p("first_name").trim()
        c.lastName = r.p("last_name").trim()
        c.email = email
        c.mobile = mobile
        val reply = personalInfo(r)
        reply.addProperty("message", "Profile updated successfully")
        return reply
    }

    private fun smartMiles(r: Req): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login again")
        return obj("code" to 200, "points" to milesOf(c))
    }

    /** Points earned on the amount paid for the customer's trips that were not cancelled, less those redeemed. */
    private fun milesOf(c: Customer): Int {
        val paid = tickets.values.filter { it.customer == c && (it.status == "Booked" || it.status == "Partially Cancelled") }
            .sumOf { t -> t.total * t.passengers.filter { it.status == "Booked" }.sumOf { it.fare } / t.passengers.sumOf { it.fare } }
        return (paid / 100 * data.d("smart_miles_per_100")).toInt() - c.milesSpent
    }

    private fun accountStatus(r: Req): JsonObject {
        val b = r.json
        val c = customers.firstOrNull { it.token == b.s("auth_token") }
            ?: return obj("code" to 401, "message" to "Unknown account", "body" to obj("message" to "Unknown account"))
        c.active = b.s("status") == "1"
        val m = if (c.active) "Account activated successfully" else "Account deactivated successfully"
        return obj("code" to 200, "success" to true, "message" to m, "body" to obj("message" to m))
    }

    private fun referAndEarn(r: Req): JsonObject {
        val c = customer(r) ?: return obj("status" to false, "data" to obj("message" to "Please login to refer your friends"))
        val d = data.o("referral").deepCopy()
        d.addProperty("referral_code", c.referralCode)
        d.addProperty("referral_amount", d.d("referral_amount").toString())
        // the app shares social_networking_sites as the invitation text
        d.addProperty("social_networking_sites", d.s("share_text").replace("{code}", c.referralCode))
        return obj("status" to true, "data" to d)
    }

    // Routes, seats and fares

    private fun routes(): List<JsonObject> = data.getAsJsonArray("routes").map { it.asJsonObject }

    private fun resId(route: JsonObject, date: LocalDate): Int = route.i("id") * 100000 + date.toEpochDay().toInt()

    private fun schedule(resId: String?): Pair<JsonObject, LocalDate>? {
        val id = resId?.toIntOrNull() ?: return null
        val route = routes().firstOrNull { it.i("id") == id / 100000 } ?: return null
        return route to LocalDate.ofEpochDay((id % 100000).toLong())
    }

    private fun parseDate(text: String): LocalDate? =
        listOf("dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy", "yyyy/MM/dd").firstNotNullOfOrNull {
            runCatching { LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(it)) }.getOrNull()
        }

    private fun departure(route: JsonObject, date: LocalDate): LocalDateTime = date.atTime(LocalTime.parse(route.s("dep_time")))

    private fun stage(id: Int): JsonObject =
        data.getAsJsonArray("stages").map { it.asJsonObject }.first { it.i("id") == id }

    /** Boarding (type 0) and dropping (type 1) stages of a route, with their times on that date. */
    private fun stages(route: JsonObject, date: LocalDate): List<JsonObject> {
        val dep = departure(route, date)
        return listOf("boarding" to 0, "dropping" to 1).flatMap { (key, type) ->
            route.getAsJsonArray(key).map { it.asJsonObject }.map { s ->
                val at = dep.plusMinutes(s.i("minutes").toLong())
                stage(s.i("stage_id")).deepCopy().also {
                    it.addProperty("type", type)
                    it.addProperty("time", at.toLocalTime().toString())
                    it.addProperty("travel_date", at.toLocalDate().toString())
                    it.addProperty("is_next_day", at.toLocalDate() != date)
                }
            }
        }
    }

    /** The route's seed value under each key, else the default given with it. */
    private fun seeded(route: JsonObject, vararg defaults: Pair<String, Any>): Array<Pair<String, Any?>> =
        defaults.map { (k, v) -> k to (route.get(k) ?: v) }.toTypedArray()

    private class Seat(
        val number: String, val type: String, val row: Int, val col: Int, val upper: Boolean,
        val ladies: Boolean, val gents: Boolean, val distancing: Boolean
    )

    private fun seats(route: JsonObject): List<Seat> {
        val layout = data.o("layouts").o(route.s("layout"))
        val ladies = layout.list("ladies")
        val gents = route.list("gents")
        val blocked = route.list("social_distancing")
        return listOf("lower" to false, "upper" to true).flatMap { (deck, upper) ->
            val d = layout.getAsJsonObject(deck) ?: return@flatMap emptyList<Seat>()
            d.getAsJsonArray("rows").flatMapIndexed { row, line ->
                line.asString.split(" ").mapIndexedNotNull { col, n ->
                    if (n == "_") null else Seat(n, d.s("type"), row + 1, col + 1, upper, n in ladies, n in gents, n in blocked)
                }
            }
        }
    }

    private fun seatFare(route: JsonObject, seat: Seat): Double = route.o("fares").d(seat.type)

    /** Seats held by booked tickets, and by unpaid ones for 15 minutes after booking. */
    private fun takenSeats(resId: Int): Set<String> = tickets.values.filter {
        it.resId == resId && (it.status == "Booked" || it.status == "Partially Cancelled" || it.status == "Phone Booked" ||
            (it.status == "Pending" && it.createdAt.isAfter(LocalDateTime.now().minusMinutes(15))))
    }.flatMap { t -> t.passengers.filter { it.status == "Booked" }.map { it.seat } }.toSet()

    private fun duration(route: JsonObject): String {
        val m = route.i("duration_minutes")
        return "%02d:%02d".format(m / 60, m % 60)
    }

    private fun availableRoutes(r: Req): JsonObject {
        val date = parseDate(r.p("travel_date")) ?: return obj("code" to 422, "message" to "Invalid travel date")
        val origin = r.p("origin_id").toIntOrNull()
        val destination = r.p("destination_id").toIntOrNull()
        customer(r)?.let { c ->
            if (origin != null && destination != null) {
                c.recentSearches.removeIf { it.i("origin_id") == origin && it.i("dest_id") == destination }
                c.recentSearches.add(0, obj("origin_id" to origin, "origin_name" to cityName(origin),
                    "dest_id" to destination, "dest_name" to cityName(destination), "search_time" to LocalDateTime.now().toString()))
            }
        }
        val now = LocalDateTime.now()
        val found = routes().filter {
            it.i("origin_id") == origin && it.i("destination_id") == destination && departure(it, date).isAfter(now)
        }.map { route ->
            val id = resId(route, date)
            val all = seats(route)
            val free = all.size - takenSeats(id).size
            val fares = all.map { seatFare(route, it) }.distinct().sorted()
            val stageList = stages(route, date)
            fun points(type: Int) = stageList.filter { it.i("type") == type }
                .map { obj("id" to it.i("id"), "name" to it.s("name"), "address" to it.s("address"), "time" to it.s("time")) }
            obj(
                "id" to route.i("id"), "reservation_id" to id, "number" to route.s("number"), "name" to route.s("name"),
                "origin_id" to origin, "origin" to cityName(origin!!), "destination_id" to destination,
                "destination" to cityName(destination!!), "dep_time" to route.s("dep_time"),
                "arr_time" to departure(route, date).plusMinutes(route.i("duration_minutes").toLong()).toLocalTime().toString(),
                "duration" to duration(route), "bus_type" to route.s("bus_type"), "bus_type_id" to route.i("bus_type_id"),
                "available_seats" to free, "total_seats" to all.size, "status" to if (free > 0) "Available" else "Full",
                "fare_str" to fares.joinToString(", ") { money(it).toString() }, "tax_status" to if (route.b("gst")) "GST extra" else "",
                "is_service_tax_applicable" to route.b("gst"), "is_bima" to false, "is_cancellable" to "true",
                "amenities" to route.get("amenities"), "bus_amenities" to route.getAsJsonArray("amenities").map { obj("name" to it.asString) },
                "boarding_point_details" to points(0), "drop_off_details" to points(1),
                *seeded(route, "description" to "", "is_show_description" to false, "multistation_allowed_time" to "",
                    "is_allow_multistation_blocked_service" to false, "social_distancing_guaranteed" to false)
            )
        }
        if (found.isEmpty()) return obj("code" to 404, "message" to "No service available on $date")
        return obj("code" to 200, "message" to "", "result" to found)
    }

    /** The policy rules in hours before departure; an open rule runs to the latest departure that can be booked. */
    private fun cancellationPolicies(): List<JsonObject> = data.getAsJsonArray("cancellation_policies").map { p ->
        val o = p.asJsonObject
        val to = o.get("to_hours")?.takeIf { !it.isJsonNull }?.asInt ?: ((data.o("operator").i("advance_booking_days") + 1) * 24)
        obj("time_limit_from" to o.i("from_hours").toString(), "time_limit_to" to to.toString(), "percent" to o.d("percent").toString())
    }

    private fun serviceDetails(r: Req): JsonObject {
        val (route, date) = schedule(r.p("res_id")) ?: return obj("code" to 404, "message" to "No such service")
        val id = resId(route, date)
        val taken = takenSeats(id)
        val all = seats(route)
        val seatList = all.map { s ->
            val fare = seatFare(route, s)
            obj("number" to s.number, "type" to s.type, "floor_type" to if (s.upper) "2" else "1",
                "row_id" to s.row, "col_id" to s.col, "available" to (s.number !in taken),
                "fare" to fare, "base_fare" to fare, "net_amount" to fare, "is_ladies_seat" to s.ladies, "is_gents_seat" to s.gents,
                "is_social_distancing" to s.distancing)
        }
        return obj(
            "code" to 200, "message" to "", "id" to route.i("id"), "route_id" to route.i("id"), "number" to route.s("number"),
            "name" to route.s("name"), "travel_date" to date.toString(), "dep_time" to route.s("dep_time"),
            "arr_time" to departure(route, date).plusMinutes(route.i("duration_minutes").toLong()).toLocalTime().toString(),
            "duration" to duration(route), "bus_type" to route.s("bus_type"), "available_seats" to all.size - taken.size,
            "origin" to obj("id" to route.i("origin_id"), "name" to cityName(route.i("origin_id"))),
            "destination" to obj("id" to route.i("destination_id"), "name" to cityName(route.i("destination_id"))),
            "coach_details" to obj("no_of_rows" to all.maxOf { it.row }, "no_of_cols" to all.maxOf { it.col },
                "driver_position" to obj("col" to all.maxOf { it.col }), "seat_details" to seatList),
            "stage_details" to stages(route, date), "cost" to all.map { seatFare(route, it) }.distinct().sorted().joinToString(","),
            "cancellation_policies" to cancellationPolicies(), "is_gst_applicable" to route.b("gst"),
            "is_service_tax_applicable" to route.b("gst"), "st_percent" to if (route.b("gst")) gstPercent() else 0.0,
            "via_city_detail" to stages(route, date).map { obj("city_name" to it.s("name"), "dept_time" to it.s("time")) },
            "payment_page_banner" to "", "social_distancing_guaranteed" to route.b("social_distancing_guaranteed"),
            // the operator's notice for this service, shown before a booking where popups are enabled
            "popup_details" to route.get("popup_details")
        )
    }

    private fun gstPercent(): Double = data.d("gst_percent")

    private fun money(v: Double): Double = (v * 100).roundToLong() / 100.0

    private fun coupons(type: String): List<JsonObject> =
        data.getAsJsonArray("coupons").map { it.asJsonObject }.filter { it.s("type") == type } +
            issuedCoupons.filter { it.s("type") == type }

    private fun couponInfo(c: JsonObject) = obj(
        "coupon_code" to c.s("code"), "description" to c.s("description"),
        "applicable_bookings" to c.s("applicable_bookings"), "is_round_trip" to c.b("round_trip")
    )

    /** Whether [date] (the travel date, or today for a coupon dated by issue) lies in the coupon's validity. */
    private fun inDates(c: JsonObject, date: LocalDate): Boolean {
        val day = if (c.s("date_type").contains("issue", true)) LocalDate.now() else date
        return !(c.has("valid_from") && day.isBefore(LocalDate.parse(c.s("valid_from")))) &&
            !(c.has("valid_till") && day.isAfter(LocalDate.parse(c.s("valid_till"))))
    }

    /** The discount a coupon gives on this fare, or an error message. */
    private fun couponDiscount(c: JsonObject, routeId: Int, date: LocalDate, fare: Double, customer: Customer?, roundTrip: Boolean? = null): Pair<Double, String?> {
        val routes = c.getAsJsonArray("routes")?.map { it.asInt }
        return when {
            routes != null && routeId !in routes -> 0.0 to "Coupon ${c.s("code")} is not valid on this service"
            !inDates(c, date) -> 0.0 to "Coupon ${c.s("code")} is not valid on this date"
            roundTrip != null && c.b("round_trip") != roundTrip -> 0.0 to "Coupon ${c.s("code")} is ${if (roundTrip) "not" else "only"} for round trips"
            fare < c.d("min_fare") -> 0.0 to "Coupon ${c.s("code")} needs a fare of at least ${c.d("min_fare")}"
            c.s("applicable_bookings") == "1st booking" &&
                tickets.values.any { it.customer != null && it.customer == customer && it.status == "Booked" } ->
                0.0 to "Coupon ${c.s("code")} is for the first booking only"
            c.s("discount_type") == "percent" -> money(minOf(fare * c.d("value") / 100, c.d("max_discount").takeIf { it > 0 } ?: fare)) to null
            else -> money(minOf(c.d("value"), fare)) to null
        }
    }

    private fun cashCoupon(code: String, email: String?, phone: String?): JsonObject? = coupons("cash").firstOrNull {
        it.s("code").equals(code, true) && !it.b("used") &&
            ((email != null && it.s("email").equals(email, true)) || (phone != null && it.s("mobile") == phone))
    }

    /** Fare of the chosen seats with discounts, tax and charges, or a message saying what is wrong. */
    private fun quote(r: Req, route: JsonObject, date: LocalDate, seatNumbers: List<String>, request: JsonObject): JsonObject {
        fun fail(m: String) = obj("code" to 422, "message" to m)
        if (seatNumbers.isEmpty()) return fail("Please select a seat")
        val max = data.o("operator").i("maxseats_per_eticket")
        if (seatNumbers.size > max) return fail("At most $max seats can be booked on one ticket")
        val all = seats(route).associateBy { it.number }
        val taken = takenSeats(resId(route, date))
        seatNumbers.forEach {
            if (it !in all) return fail("Seat $it does not exist on this service")
            if (it in taken) return fail("Seat $it is already booked")
        }
        val customer = customer(r)
        val ticketFare = money(seatNumbers.sumOf { seatFare(route, all.getValue(it)) })
        // the operator's e-ticket discount where it covers this service, unless the request declines it
        val eTicket = data.o("e_ticket_discount").takeIf { it.size() > 0 && request.s("use_ediscount") != "false" }
            ?.let { couponDiscount(it, route.i("id"), date, ticketFare, customer).first } ?: 0.0
        var offer = 0.0
        listOf(request.s("offer_coupon"), request.o("promo_coupon").s("coupon_code")).filter { it.isNotEmpty() }.forEach { code ->
            val c = (coupons("offer") + coupons("promotion")).firstOrNull { it.s("code").equals(code, true) }
                ?: return fail("Invalid coupon $code")
            val (d, error) = couponDiscount(c, route.i("id"), date, ticketFare - offer, customer, r.p("return_res_id").isNotEmpty() && r.p("is_round_trip") != "false")
            if (error != null) return fail(error)
            offer += d
        }
        var cash = 0.0
        request.getAsJsonArray("coupon_details")?.forEach { e ->
            val cd = e.asJsonObject
            val c = cashCoupon(cd.s("coupon_code"), cd.s("email"), cd.s("phone_number").ifEmpty { cd.s("email") })
                ?: return fail("Invalid cash coupon ${cd.s("coupon_code")}")
            cash += c.d("value")
        }
        var previousPnrDiscount = 0.0
        request.o("previous_pnr_details").s("previous_pnr").takeIf { it.isNotEmpty() }?.let { pnr ->
            val (d, error) = previousPnrDiscount(pnr, request.o("previous_pnr_details").s("phone_number"), ticketFare)
            if (error != null) return fail(error)
            previousPnrDiscount = d
        }
        var privilege = 0.0
        request.s("priv_card_number").takeIf { it.isNotEmpty() }?.let { n ->
            val card = data.getAsJsonArray("privilege_cards").map { it.asJsonObject }.firstOrNull { it.s("number") == n }
                ?: return fail("Privilege card $n is not valid")
            privilege = money(ticketFare * card.d("discount_percent") / 100)
        }
        val rate = data.d("smart_mile_value")
        val miles = if (request.s("use_smart_miles") == "true" && customer != null) minOf(milesOf(customer), ((ticketFare - offer - previousPnrDiscount - privilege - eTicket) / rate).toInt()) else 0
        val milesDiscount = money(miles * rate)
        val discounted = maxOf(0.0, ticketFare - offer - previousPnrDiscount - privilege - eTicket - milesDiscount)
        val tax = if (route.b("gst")) money(discounted * gstPercent() / 100) else 0.0
        val cancelProtect = if (r.p("is_cancel_protect") == "true") money(ticketFare * data.o("operator").d("cancel_protect_percentage") / 100) else 0.0
        val payable = money(maxOf(0.0, discounted + tax + cancelProtect - cash))
        val hash = obj(
            "ticket_fare" to ticketFare, "base_fare" to ticketFare, "total_fare" to money(discounted + tax),
            "service_tax_amount" to tax, "cc_charges" to 0.0, "e_booking_discount" to eTicket, "ebooking_discount" to eTicket,
            "offer_discount" to money(offer), "previous_pnr_discount" to previousPnrDiscount, "smart_miles_disc" to milesDiscount,
            "privilege_card_discount" to privilege, "cash_coupon" to money(cash), "cancel_protect_charge" to cancelProtect,
            "transaction_charges" to 0.0, "payble_amount" to payable, "net_payble_amount_phonebooking" to payable
        )
        val result = hash.deepCopy()
        result.addProperty("code", 200)
        result.addProperty("smart_miles_used", miles)
        result.addProperty("wallet_balance", customer?.balance ?: 0.0)
        result.addProperty("usable_promotional_balance", usablePromotional(r, customer, ticketFare, payable))
        result.addProperty("pre_post_balance", 0.0)
        result.add("fare_break_up_hash", hash)
        return result
    }

    /** The operator's e-ticket discount as the deals answer gives it, where it applies to the fares of the service asked for. */
    private fun eTicketDeal(r: Req): JsonObject? {
        val (route, date) = schedule(r.p("res_id")) ?: return null
        val offer = data.o("e_ticket_discount")
        if (offer.size() == 0 || couponDiscount(offer, route.i("id"), date, seats(route).maxOf { seatFare(route, it) }, null).second != null) return null
        return obj("deal_type" to offer.s("discount_type"), "value" to offer.d("value"), "description" to offer.s("description"))
    }

    /** What a wallet booking may take from the promotional wallet the operator offers: the seed's share of the fare, within the promotional balance. */
    private fun usablePromotional(r: Req, customer: Customer?, fare: Double, payable: Double): Double =
        if (customer == null || !data.o("operator").b("is_promotional_wallet") || r.p("is_wallet_booking") != "true" ||
            r.p("is_e_phone_booking") == "true" || r.p("is_promotional_wallet") == "false") 0.0
        else money(minOf(customer.promotionalBalance, fare * data.d("promotional_wallet_percent") / 100, payable))

    private fun previousPnrDiscount(pnr: String, phone: String, fare: Double): Pair<Double, String?> {
        val t = tickets[pnr] ?: return 0.0 to "PNR $pnr not found"
        if (t.status != "Booked" || (phone.isNotEmpty() && t.mobile != phone)) return 0.0 to "PNR $pnr does not qualify for a discount"
        return money(fare * data.d("previous_pnr_discount_percent") / 100) to null
    }

    /** The seats listed in the request body, else those in the seat_numbers parameter. */
    private fun seatList(r: Req, request: JsonObject): List<String> =
        request.getAsJsonArray("seat_numbers")?.map { it.asString }.orEmpty().ifEmpty {
            r.p("seat_numbers").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        }

    private fun fareBreakup(r: Req): JsonObject {
        val (route, date) = schedule(r.p("res_id")) ?: return obj("code" to 404, "message" to "No such service")
        val fare = quote(r, route, date, seatList(r, r.json), r.json)
        if (r.p("is_round_trip") != "true" || r.p("return_res_id").isEmpty() || fare.i("code") != 200) return fare
        return roundTripQuote(r, fare)
    }

    private fun roundTripsRefused(): JsonObject? =
        if (data.o("operator").b("is_round_trip")) null else obj("code" to 422, "message" to "Round trips are not offered by this operator")

    /**
     * The fare of a round trip: the onward leg's quote [onward], with its discounts and coupons,
     * and the return leg's seats at their own fare, summed amount by amount.
     */
    private fun roundTripQuote(r: Req, onward: JsonObject): JsonObject {
        roundTripsRefused()?.let { return it }
        val (route, date) = schedule(r.p("return_res_id")) ?: return obj("code" to 404, "message" to "No such return service")
        val back = quote(r, route, date, r.json.getAsJsonArray("return_seat_numbers")?.map { it.asString }.orEmpty(), JsonObject())
        if (back.i("code") != 200) return back
        val result = onward.deepCopy()
        val hash = result.o("fare_break_up_hash")
        hash.keySet().forEach { k ->
            hash.addProperty(k, money(hash.d(k) + back.o("fare_break_up_hash").d(k)))
            result.add(k, hash.get(k))
        }
        result.addProperty("usable_promotional_balance", usablePromotional(r, customer(r), hash.d("ticket_fare"), hash.d("payble_amount")))
        return result
    }

    private fun dealsForReservation(r: Req): JsonObject {
        val (route, date) = schedule(r.p("res_id")) ?: return obj("code" to 404, "message" to "No such service")
        fun valid(c: JsonObject) = c.getAsJsonArray("routes")?.map { it.asInt }?.contains(route.i("id")) != false && inDates(c, date)
        val details = obj(
            "Offer Coupon" to coupons("offer").filter(::valid).map { couponInfo(it) },
            "Promotion Coupons" to coupons("promotion").filter(::valid).map {
                couponInfo(it).apply {
                    listOf("start_date" to "valid_from", "end_date" to "valid_till", "date_type" to "date_type", "discount_applicable_on" to "discount_applicable_on")
                        .forEach { (k, seed) -> addProperty(k, it.s(seed)) }
                    addProperty("exclude_wallet", false)
                    addProperty("is_all_trip", true)
                    add("skip_dates", JsonArray())
                    // a coupon without routes holds on every service
                    addProperty("routes", (it.getAsJsonArray("routes") ?: toJson(routes().map { r -> r.i("id") }).asJsonArray).joinToString(",") { r -> r.asString })
                }
            },
            "Smart Miles" to listOfNotNull(customer(r)?.let(::milesOf)?.takeIf { it > 0 }?.let { obj("used_points" to "$it") })
        )
        return obj("code" to 200, "message" to "", "Privilege Card" to false,
            "res_id_details" to arr(obj("res_id" to resId(route, date), "details" to details)))
            .apply { eTicketDeal(r)?.let { add("E-Ticket Discount", it) } }
    }

    private fun previousPnr(r: Req): JsonObject {
        val (route, date) = schedule(r.p("res_id")) ?: return obj("code" to 404, "message" to "No such service")
        val fare = seatList(r, JsonObject()).let { s -> seats(route).filter { it.number in s }.sumOf { seatFare(route, it) } }
        val (discount, error) = previousPnrDiscount(r.p("previous_pnr"), r.p("phone_number"), fare)
        if (error != null) return obj("code" to 404, "message" to error)
        return obj("code" to 200, "message" to "", "previous_pnr_number" to r.p("previous_pnr"), "pnr_discount_amount" to discount,
            "travel_date" to date.toString())
    }

    private fun validateCoupon(r: Req): JsonObject {
        val email = r.params["email"]
        val phone = r.params["phone"]
        val c = cashCoupon(r.p("coupon_code"), email, phone)
            ?: return obj("code" to 404, "message" to "Invalid coupon code or ${if (phone != null) "mobile number" else "email"}")
        val needsOtp = data.o("operator").b("is_coupon_validate_with_otp")
        return obj("code" to 200, "message" to "", "result" to arr(obj(
            "code" to 200, "coupon_code" to c.s("code"), "coupon_amount" to c.d("value"), "mobile" to c.s("mobile"),
            "key" to if (needsOtp) sendOtp(c.s("mobile")) else "")))
    }

    private fun validateCouponOtp(r: Req): List<JsonObject> {
        val c = coupons("cash").firstOrNull { it.s("code").equals(r.p("coupon_code"), true) }
        if (c == null || !checkOtp(r.p("key"), c.s("mobile"), r.p("otp"))) return listOf(obj("code" to 422, "message" to "Invalid OTP"))
        return listOf(obj("code" to 200, "coupon_amount" to c.d("value"), "message" to "Coupon applied"))
    }

    private fun resendCouponOtp(r: Req): JsonObject {
        val c = cashCoupon(r.p("coupon_code"), r.params["email"], r.params["email"])
            ?: return obj("code" to 404, "message" to "Invalid coupon code")
        return obj("code" to 200, "message" to "OTP sent", "key" to sendOtp(c.s("mobile")))
    }

    // Booking and payment

    /** Records a move of [amount] in the customer's main wallet, or in the promotional one where [promotional]. */
    private fun addTransaction(c: Customer, amount: Double, type: String, kind: String, description: String, promotional: Boolean = false) {
        c.transactions.add(0, obj(
            "transaction_number" to "TXN${++txnCounter}", "transaction_date" to LocalDateTime.now().withNano(0).toString(),
            "transaction_type" to type, "transaction_status" to "Success", "amount" to money(amount),
            "balance_amount" to money(if (promotional) c.promotionalBalance else c.balance), "description" to description, "expiry_date" to null,
            "payment_transaction_type" to kind, "wallet_type" to if (promotional) "PROMOTIONAL" else "NON_PROMOTIONAL"
        ))
    }

    private fun bookTicket(r: Req): JsonObject {
        val request = r.json
        val seatDetails = request.getAsJsonArray("seat_details")?.map { it.asJsonObject }.orEmpty()
        val ticket = try {
            legTicket(r, r.p("res_id"), r.p("boarding_at"), r.p("drop_off"), seatDetails,
                seatDetails.map { it.s("seat_number") }.ifEmpty { seatList(r, request) }, discounts(request))
        } catch (e: Refused) {
            return e.reply
        }
        val payable = ticket.total
        if (r.p("is_e_phone_booking") == "true") {
            holdByPhone(listOf(ticket))?.let { return it }
            return ticketJson(ticket)
        }
        if (r.p("is_wallet_booking") == "true" || payable == 0.0) {
            payWithoutGateway(customer(r), listOf(ticket), payable, "Ticket ${ticket.pnr}")?.let { return it }
            return ticketJson(ticket)
        }
        tickets[ticket.pnr] = ticket
        return onlinePayment(r, ticket.pnr, listOf(ticket), payable) ?: obj(
            "pay_gay_url" to "${url}payment_gateway?pnr=${ticket.pnr}", "pnr_number" to ticket.pnr, "amount" to payable,
            "email" to ticket.email, "mobile" to ticket.mobile, "pay_gay_type" to r.p("pay_gay_type"),
            "product_info" to "Bus ticket ${ticket.route.s("number")} on ${ticket.date}"
        )
    }

    /**
     * What the app opens to take the online payment of [legs], booked under [pnr], through the card
     * gateway the operator's settings name: Razorpay where is_razor_pay_pgused, else the one that
     * payment_gateway names, Worldline or PhonePe (PhonePe for one-way tickets only: the app's
     * round-trip answer has no PhonePe path). Null where the web payment page takes it. The merchant
     * key and salt from the seed go out as the app reads them (see secret).
     */
    private fun onlinePayment(r: Req, pnr: String, legs: List<Ticket>, payable: Double): JsonObject? {
        val operator = data.o("operator")
        val accounts = data.o("gateway_accounts")
        val first = legs[0]
        // Razorpay and PhonePe take amounts in paise
        val paise = (payable * 100).roundToLong()
        val gateway = operator.s("payment_gateway")
        return when {
            operator.b("is_razor_pay_pgused") -> {
                val order = "order_" + UUID.randomUUID().toString().replace("-", "").take(14)
                razorpayOrders[pnr] = order
                obj("order_id" to order, "merchant_id" to secret(accounts.o("razorpay").s("key_id")), "pnr_number" to pnr,
                    "is_razorpay_payment" to "true", "email_id" to first.email, "phone_no" to first.mobile, "amount" to "$paise")
            }
            gateway == "worldline" -> {
                val account = accounts.o("worldline")
                val consumer = customer(r)?.let { "C${it.id}" } ?: first.mobile
                val amount = "${money(payable)}"
                // the app takes the checkout's transaction id back as the PNR, so the PNR is the transaction id
                obj("is_techprocess3_payment" to true, "merchant_id" to secret(account.s("merchant_id")),
                    "token" to sha256(listOf(account.s("merchant_id"), pnr, amount, consumer, first.mobile, first.email, account.s("salt")).joinToString("|")),
                    "consumer_id" to consumer, "consumer_mobile_no" to first.mobile, "consumer_email_id" to first.email,
                    "amount" to amount, "payment_mode" to "all", "pnr_number" to pnr,
                    "travel_date" to first.date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "txn_id" to pnr)
            }
            gateway == "phonepe" && legs.size == 1 -> {
                val account = accounts.o("phonepe")
                obj("salt" to secret(account.s("salt")), "merchant_id" to secret(account.s("merchant_id")), "pnr_number" to pnr,
                    "passenger_name" to first.passengers[0].name, "amount" to paise,
                    "callback_url" to "${url}phonepe_success.json?pnr_number=$pnr")
            }
            else -> null
        }
    }

    /** [value] as the app's decryptMerchantId reads it: Base64 of the value and the Base64 of the sub-domain with today's server date. */
    private fun secret(value: String): String {
        val encoder = Base64.getEncoder()
        val day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
        return encoder.encodeToString((value + encoder.encodeToString((data.o("operator").s("subdomain") + day).toByteArray())).toByteArray())
    }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Razorpay's outcome, as the app reports it: razorpay_success.json with the payment id books the
     * legs held under the PNR for a Razorpay order; razorpay_failure.json, with that order's id, frees their seats.
     */
    private fun razorpayAnswer(r: Req): JsonObject {
        val pnr = r.p("pnr_number")
        val legs = if (pnr in razorpayOrders) unpaid(pnr) else emptyList()
        if (legs.isEmpty()) return obj("code" to 404, "message" to "No Razorpay payment is awaited for $pnr")
        if (r.path == "razorpay_failure.json") {
            if (r.p("order_id") != razorpayOrders[pnr]) return obj("code" to 422, "message" to "Order ${r.p("order_id")} is not the order of $pnr")
            settle(legs, null)
            return obj("code" to 200, "message" to "Payment failed, the seats of $pnr are released")
        }
        val paymentId = r.p("payment_id").takeIf { it.isNotBlank() && it != "null" }
            ?: return obj("code" to 422, "message" to "Payment not received")
        settle(legs, paymentId)
        return obj("code" to 200, "message" to "Booked")
    }

    /** Worldline's outcome, the checkout's response Base64-encoded: "0300" books the legs held under the PNR, anything else frees their seats. */
    private fun worldlineAnswer(r: Req): String {
        val pnr = r.p("pnr_number")
        val response = runCatching { String(Base64.getMimeDecoder().decode(r.p("response"))).split("|") }.getOrDefault(emptyList())
        val legs = unpaid(pnr)
        if (legs.isEmpty() || response.getOrNull(3) != pnr) return "Payment not received"
        val paid = response[0] == "0300"
        settle(legs, if (paid) "WL${++txnCounter}" else null)
        return if (paid) "Booked" else "Payment not received"
    }

    /** The legs booked under [pnr]: a round trip's two, or the ticket with that PNR. */
    private fun legsOf(pnr: String): List<Ticket> = roundTrips[pnr] ?: listOfNotNull(tickets[pnr])

    /** The legs booked under [pnr] that still wait for their payment. */
    private fun unpaid(pnr: String): List<Ticket> = legsOf(pnr).filter { it.status == "Pending" }

    /** Ends the gateway's wait for [legs]: books them paid under [transactionId], or frees their seats where it is null. */
    private fun settle(legs: List<Ticket>, transactionId: String?) = legs.forEach {
        if (transactionId == null) it.status = "Payment Failed"
        else {
            it.paymentMethod = "Online"
            confirm(it, transactionId)
        }
    }

    /** The discounts and coupons a booking request names, in the form quote() reads them. */
    private fun discounts(request: JsonObject): JsonObject = obj(
        "offer_coupon" to (request.getAsJsonArray("offer_coupon_details")?.firstOrNull()?.asJsonObject?.s("coupon_code") ?: ""),
        "promo_coupon" to obj("coupon_code" to request.o("promotion_coupon_detail").s("coupon_code")),
        // a round trip's request names its cash coupons coupon_details
        "coupon_details" to (request.getAsJsonArray("cash_coupon_details") ?: request.getAsJsonArray("coupon_details") ?: JsonArray()),
        "previous_pnr_details" to obj("previous_pnr" to request.o("previous_pnr_detail").s("pnr_number"), "phone_number" to request.o("contact_detail").s("mobile_number")),
        "use_smart_miles" to (request.getAsJsonArray("smart_miles_details")?.size() ?: 0 > 0).toString(),
        "priv_card_number" to request.o("privilege_card_details").s("card_number")
    )

    /**
     * A new unpaid ticket for [seatNumbers] of service [resId], its travellers in [seatDetails] and
     * its fare quoted with [discounts]; throws Refused with the reason when it can't be booked.
     */
    private fun legTicket(
        r: Req, resId: String, boardingAt: String, dropOff: String, seatDetails: List<JsonObject>,
        seatNumbers: List<String>, discounts: JsonObject
    ): Ticket {
        val (route, date) = schedule(resId) ?: throw Refused(obj("code" to 404, "message" to "No such service"))
        val contact = r.json.o("contact_detail")
        if (contact.s("email").isBlank() || contact.s("mobile_number").isBlank()) throw Refused(obj("code" to 422, "message" to "Contact email and mobile number are required"))
        seatNumbers.forEach { seat -> if (seatDetails.none { it.s("seat_number") == seat && it.s("name").isNotBlank() }) throw Refused(obj("code" to 422, "message" to "Passenger details are missing for seat $seat")) }
        val fare = quote(r, route, date, seatNumbers, discounts)
        if (fare.i("code") != 200) throw Refused(fare)
        fare.remove("code")
        val all = seats(route).associateBy { it.number }
        val stageList = stages(route, date)
        val boarding = boardingAt.toIntOrNull() ?: stageList.first { it.i("type") == 0 }.i("id")
        val drop = dropOff.toIntOrNull() ?: stageList.first { it.i("type") == 1 }.i("id")
        if (stageList.none { it.i("id") == boarding && it.i("type") == 0 } || stageList.none { it.i("id") == drop && it.i("type") == 1 }) {
            throw Refused(obj("code" to 422, "message" to "Please choose a boarding and a dropping point of this service"))
        }
        val passengers = seatNumbers.map { n ->
            val s = seatDetails.first { it.s("seat_number") == n }
            Passenger(n, s.s("name"), s.s("age"), s.s("sex"), seatFare(route, all.getValue(n)))
        }
        val ticket = Ticket("PNR${++pnrCounter}", resId(route, date), route, date, boarding, drop, passengers,
            contact.s("email"), contact.s("mobile_number"), customer(r), fare)
        ticket.cashCoupons = discounts.getAsJsonArray("coupon_details")?.map {
            val cd = it.asJsonObject
            cashCoupon(cd.s("coupon_code"), cd.s("email"), cd.s("phone_number").ifEmpty { cd.s("email") })!!
        }.orEmpty()
        return ticket
    }

    /** Holds [legs] unpaid as a phone booking, each paid later through pay_phone_booking.json; gives the refusal where the operator allows none. */
    private fun holdByPhone(legs: List<Ticket>): JsonObject? {
        if (!data.o("operator").b("is_phone_booking_allowed")) return obj("code" to 422, "message" to "Phone booking is not allowed for this operator")
        legs.forEach {
            it.paymentMethod = "Phone Booking"
            it.status = "Phone Booked"
            tickets[it.pnr] = it
        }
        return null
    }

    /**
     * Books [legs] paid from the customer's wallet, the usable promotional balance their fares state first,
     * or free where coupons leave nothing to pay; gives the refusal when it can't.
     */
    private fun payWithoutGateway(customer: Customer?, legs: List<Ticket>, payable: Double, what: String): JsonObject? {
        if (payable > 0) {
            if (customer == null) return obj("code" to 401, "message" to "Please login to book with your wallet")
            val promotional = minOf(customer.promotionalBalance, legs.sumOf { it.fare.d("usable_promotional_balance") })
            val main = money(payable - promotional)
            if (customer.balance < main) return obj("code" to 443, "message" to "Your wallet balance ${money(customer.balance)} is less than the fare $main")
            if (promotional > 0) {
                customer.promotionalBalance = money(customer.promotionalBalance - promotional)
                addTransaction(customer, promotional, "Debit", "Booking", what, true)
            }
            customer.balance = money(customer.balance - main)
            if (main > 0) addTransaction(customer, main, "Debit", "Booking", what)
        }
        val transactionId = "TXN${++txnCounter}"
        legs.forEach {
            it.paymentMethod = if (payable > 0) "Wallet" else "Coupon"
            confirm(it, transactionId)
        }
        return null
    }

    /**
     * Books a round trip: each leg is a ticket of its own, for its own date, stops and seats (the
     * seats marked is_round_trip_seat are the return's), and both are paid together, in the ways a
     * ticket is, or held together as a phone booking, each leg then paid on its own. The request's
     * discounts and coupons are taken on the onward leg.
     */
    private fun bookRoundTrip(r: Req): JsonObject {
        roundTripsRefused()?.let { return it }
        val request = r.json
        val (back, onward) = request.getAsJsonArray("seat_details")?.map { it.asJsonObject }.orEmpty().partition { it.b("is_round_trip_seat") }
        if (onward.isEmpty() || back.size != onward.size) return obj("code" to 422, "message" to "Please choose as many seats for the return as for the onward journey")
        val legs = try {
            listOf(
                legTicket(r, r.p("res_id"), r.p("boarding_at"), r.p("drop_off"), onward, onward.map { it.s("seat_number") }, discounts(request)),
                legTicket(r, r.p("return_res_id"), r.p("return_boarding_at"), r.p("return_drop_off"), back, back.map { it.s("seat_number") }, JsonObject())
            )
        } catch (e: Refused) {
            return e.reply
        }
        val number = "RT${++pnrCounter}"
        val payable = money(legs.sumOf { it.total })
        val held = r.p("is_e_phone_booking") == "true"
        if (held || r.p("is_wallet_booking") == "true" || payable == 0.0) {
            (if (held) holdByPhone(legs) else payWithoutGateway(customer(r), legs, payable, "Round trip $number"))?.let { return it }
            roundTrips[number] = legs
            return roundTripJson(number, legs)
        }
        roundTrips[number] = legs
        legs.forEach { tickets[it.pnr] = it }
        return onlinePayment(r, number, legs, payable) ?: obj(
            "pay_gay_url" to "${url}payment_gateway?pnr=$number", "pnr_number" to number, "Order_Id" to number, "amount" to payable,
            "email" to legs[0].email, "mobile" to legs[0].mobile, "pay_gay_type" to r.p("pay_gay_type"),
            "product_info" to "Round trip ${legs.joinToString(" and ") { "${it.route.s("number")} on ${it.date}" }}"
        )
    }

    /** A booked round trip as the payment and ticket screens read it: the onward ticket, with both legs under onward and return. */
    private fun roundTripJson(number: String, legs: List<Ticket>): JsonObject {
        val (onward, back) = legs.map { ticketJson(it).apply { remove("code") } }
        // the return leg's model reads the phone-booking flag under this name
        back.add("is_ephone_booking", back.get("is_e_phone_booking"))
        return onward.deepCopy().apply {
            addProperty("code", "200")
            addProperty("round_trip_number", number)
            add("onward", onward)
            add("return", back)
        }
    }

    private fun confirm(ticket: Ticket, transactionId: String) {
        ticket.status = "Booked"
        ticket.transactionId = transactionId
        tickets[ticket.pnr] = ticket
        ticket.cashCoupons.forEach { it.addProperty("used", true) }
        ticket.customer?.let { it.milesSpent += ticket.fare.i("smart_miles_used") }
    }

    /** Payment fields for a held phone booking, as the booking reply gives them for an online one. */
    private fun payPhoneBooking(r: Req): JsonObject {
        val t = tickets[r.p("pnr_number")]?.takeIf { it.status == "Phone Booked" }
            ?: return obj("code" to 404, "message" to "No unpaid phone booking with PNR ${r.p("pnr_number")}")
        if (departure(t.route, t.date).isBefore(LocalDateTime.now())) return obj("code" to 422, "message" to "The bus has already left")
        return obj(
            "pay_gay_url" to "${url}payment_gateway?pnr=${t.pnr}", "pnr_number" to t.pnr, "amount" to t.total,
            "email" to t.email, "mobile" to t.mobile, "product_info" to "Bus ticket ${t.route.s("number")} on ${t.date}"
        )
    }

    /** The web payment page: asks the gateway and sends the browser on to the outcome, for a ticket or both legs of a round trip. */
    private fun gatewayPage(r: Req): Reply {
        topUps.remove(r.p("order_id"))?.let { (c, amount) -> return topUpPage(r.p("order_id"), c, amount) }
        val pnr = r.p("pnr").ifEmpty { r.p("pnr_number") }
        val legs = legsOf(pnr).filter { it.status == "Pending" || it.status == "Phone Booked" }
        if (legs.isEmpty()) return Reply(200, "text/html", "<html><body>Unknown or settled booking $pnr</body></html>")
        val total = money(legs.sumOf { it.total })
        val paid = gatewayAnswer(pnr, total)
        if (paid) settle(legs, "PG${++txnCounter}") else settle(legs.filter { it.status == "Pending" }, null)
        println("Payment gateway: $pnr ${if (paid) "paid" else "not paid"} ($total)")
        val next = if (paid) "${url}ticket_success?pnr_number=$pnr&status=0" else "${url}ticket_failure?pnr=$pnr&status=1"
        return Reply(302, "text/html", "<html><body><a href=\"$next\">Continue</a></body></html>", next)
    }

    /** The payment page of a wallet top-up: the wallet grows only by what the gateway says was paid. */
    private fun topUpPage(order: String, c: Customer, amount: Double): Reply {
        val paid = gatewayAnswer(order, amount)
        if (paid) {
            c.balance = money(c.balance + amount)
            addTransaction(c, amount, "Credit", "Wallet Recharge", "Top-up $order")
        }
        println("Payment gateway: $order ${if (paid) "paid" else "not paid"} ($amount)")
        val next = if (paid) "${url}ticket_success?order_id=$order&status=0" else "${url}ticket_failure?order_id=$order&status=1"
        return Reply(302, "text/html", "<html><body><a href=\"$next\">Continue</a></body></html>", next)
    }

    private fun ticketJson(t: Ticket): JsonObject {
        val route = t.route
        val stageList = stages(route, t.date)
        val b = stageList.first { it.i("id") == t.boardingId }
        val d = stageList.first { it.i("id") == t.dropId }
        val arrival = departure(route, t.date).plusMinutes(route.i("duration_minutes").toLong())
        val booked = t.passengers.filter { it.status == "Booked" }
        val hash = t.fare.o("fare_break_up_hash")
        return obj(
            "code" to "200", "ticket_number" to t.pnr, "pnr_number" to t.pnr, "ticket_status" to t.status,
            // the app reads a ticket's travel date as dd/MM/yyyy
            "travel_date" to t.date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), "origin" to cityName(route.i("origin_id")), "origin_id" to route.i("origin_id"),
            "destination" to cityName(route.i("destination_id")), "destination_id" to route.i("destination_id"),
            "reservation_id" to t.resId, "dep_time" to route.s("dep_time"), "arr_time" to arrival.toLocalTime().toString(),
            "arr_date" to arrival.toLocalDate().toString(), "bus_type" to route.s("bus_type"), "service_number" to route.s("number"),
            "duration" to duration(route), "no_of_seats" to booked.size, "seat_numbers" to booked.joinToString(",") { it.seat },
            "total_fare" to t.total, "ticket_fare" to hash.d("ticket_fare"), "service_tax_amount" to hash.d("service_tax_amount").toString(),
            "is_e_phone_booking" to (t.status == "Phone Booked"), "is_coupon_used" to (hash.d("offer_discount") + hash.d("cash_coupon") > 0),
            "wallet_booking" to (t.paymentMethod == "Wallet"), "payment_method" to t.paymentMethod, "transaction_id" to t.transactionId,
            "sharing_pdf_link" to "${url}tickets/${t.pnr}.pdf", "is_partial_cancelled" to (t.status == "Partially Cancelled"),
            "boarding_details" to obj("stage_id" to b.i("id"), "address" to b.s("name"), "landmark" to b.s("landmark"),
                "contact_numbers" to b.s("contact_numbers"), "dep_time" to b.s("time"), "latitude" to b.s("latitude"), "longitude" to b.s("longitude")),
            "drop_off_details" to obj("stage_id" to d.i("id"), "address" to d.s("name"), "landmark" to d.s("landmark"),
                "arr_time" to d.s("time"), "latitude" to d.s("latitude"), "longitude" to d.s("longitude")),
            "fare_break_up_hash" to hash, "cancellation_policies" to cancellationPolicies(),
            "passenger_details" to t.passengers.map {
                obj("name" to it.name, "age" to it.age, "gender" to it.sex, "seat_number" to it.seat, "fare" to it.fare,
                    "ticket_status" to if (it.status == "Booked") "Booked" else "Cancelled", "email" to t.email, "mobile" to "91-${t.mobile}")
            }
        )
    }

    /** The email or mobile number a ticket was booked with. */
    private fun contactMatches(t: Ticket, contact: String) =
        t.email.equals(contact.trim(), true) || t.mobile == contact.trim()

    private fun ticketDetails(r: Req): JsonObject {
        val pnr = r.p("pnr_number").substringAfter("_")
        val legs = roundTrips[pnr]
        val t = tickets[pnr] ?: legs?.first() ?: return obj("code" to "404", "ticket_number" to "", "message" to "No ticket with PNR $pnr")
        if (!t.issued) {
            val unpaid = obj("code" to "402", "ticket_number" to "", "message" to "Payment for $pnr was not received, so no seat is booked")
            // the ticket screen reads a round trip's refusal from each leg
            if (legs != null) listOf("onward", "return").forEach { unpaid.add(it, obj("code" to 402, "message" to unpaid.s("message"))) }
            return unpaid
        }
        // ApiInterface sends the contact and travel date a guest gives under these two names.
        val contact = r.p("firebase_token")
        val date = r.p("redirection_url")
        if ((contact.isNotEmpty() && !contactMatches(t, contact)) || (date.isNotEmpty() && parseDate(date) != t.date)) {
            return obj("code" to "404", "ticket_number" to "", "message" to "No ticket with PNR $pnr for that contact and travel date")
        }
        return legs?.let { roundTripJson(pnr, it) } ?: ticketJson(t)
    }

    private fun feedback(r: Req): JsonObject {
        fun fail(m: String) = obj("code" to 422, "message" to m)
        val type = data.o("operator").getAsJsonArray("feedback_type").map { it.asJsonObject }
            .firstOrNull { it.s("id") == r.p("feedback_type") } ?: return fail("Please choose a feedback type")
        val contact = r.p("email").trim()
        val pnr = r.p("pnr_number").trim()
        when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+|\\d{10}").matches(contact) -> return fail("Please enter a valid email or mobile number")
            r.p("comments").isBlank() -> return fail("Please write your feedback")
            pnr.isNotEmpty() && tickets[pnr]?.let { contactMatches(it, contact) } != true -> return fail("No ticket with PNR $pnr for $contact")
        }
        feedbacks.add(obj("type" to type.s("name"), "pnr_number" to pnr, "contact" to contact, "comments" to r.p("comments")))
        println("Feedback (${type.s("name")}) from $contact: ${r.p("comments")}")
        return obj("code" to 200, "message" to "Thank you for your feedback")
    }

    /** Moves a booked ticket, with its seats, to another date of the same service. */
    private fun prePostpone(r: Req): JsonObject {
        fun fail(m: String) = obj("code" to 422, "message" to m)
        val t = tickets[r.p("pnr_number")]?.takeIf { it.status == "Booked" || it.status == "Partially Cancelled" }
            ?: return obj("code" to 404, "message" to "No booked ticket with PNR ${r.p("pnr_number")}")
        if (!contactMatches(t, r.p("email")) || parseDate(r.p("travel_date")) != t.date) {
            return obj("code" to 404, "message" to "No ticket with PNR ${t.pnr} for that contact and travel date")
        }
        val newDate = parseDate(r.p("new_travel_date")) ?: return fail("Invalid new travel date")
        val now = LocalDateTime.now()
        val newResId = resId(t.route, newDate)
        val seats = t.passengers.filter { it.status == "Booked" }.map { it.seat }
        when {
            newDate == t.date -> return fail("The ticket is already on $newDate")
            departure(t.route, t.date).isBefore(now) -> return fail("The bus has already left")
            departure(t.route, newDate).isBefore(now) -> return fail("The bus has already left on $newDate")
            newDate.isAfter(LocalDate.now().plusDays(data.o("operator").i("advance_booking_days").toLong())) -> return fail("Bookings open only ${data.o("operator").i("advance_booking_days")} days ahead")
            seats.any { it in takenSeats(newResId) } -> return fail("Seats ${seats.filter { it in takenSeats(newResId) }.joinToString(",")} are not free on $newDate")
        }
        t.date = newDate
        t.resId = newResId
        return obj("code" to 200, "message" to "Ticket ${t.pnr} moved to $newDate")
    }

    /** The ticket with this PNR if it was booked (paid or held by phone), whatever became of it later. */
    private fun issued(pnr: String): Ticket? = tickets[pnr]?.takeIf { it.issued }

    private fun taxInvoice(r: Req): JsonObject {
        val t = issued(r.p("pnr_number"))
            ?: return obj("code" to 500, "status" to 404, "message" to "No ticket with PNR ${r.p("pnr_number")}")
        if (!t.route.b("gst")) return obj("code" to 500, "status" to 422, "message" to "No GST was charged on this ticket")
        return obj("code" to 200, "status" to 200, "message" to "", "pdf_url" to "${url}invoices/${t.pnr}.pdf")
    }

    /** The PDF at tickets/PNR.pdf (the ticket) or invoices/PNR.pdf (its tax invoice, where GST was charged); null for other paths. */
    private fun ticketPdf(path: String): Reply? {
        val (folder, pnr) = Regex("(tickets|invoices)/(\\w+)\\.pdf").matchEntire(path)?.destructured ?: return null
        val t = issued(pnr)?.takeIf { folder == "tickets" || it.route.b("gst") } ?: return null
        val route = t.route
        val stops = stages(route, t.date)
        fun stop(id: Int) = stops.first { it.i("id") == id }.let { "${it.s("name")}, ${cityName(it.i("city_id"))}, ${it.s("travel_date")} ${it.s("time")}" }
        val hash = t.fare.o("fare_break_up_hash")
        val lines = listOf(
            "${data.o("operator").s("travels_name")}: ${if (folder == "tickets") "E-ticket" else "Tax invoice"}",
            "PNR: ${t.pnr}    Status: ${t.status}",
            "Service: ${route.s("number")} ${route.s("name")}, ${route.s("bus_type")}",
            "Date: ${t.date}    ${cityName(route.i("origin_id"))} to ${cityName(route.i("destination_id"))}",
            "Boarding: ${stop(t.boardingId)}",
            "Drop-off: ${stop(t.dropId)}",
            "Passengers:"
        ) + t.passengers.map { "    Seat ${it.seat}: ${it.name}, ${it.age}, ${it.sex}, fare ${it.fare} (${it.status})" } + listOf(
            "Fare: ${hash.d("ticket_fare")}",
            "Discounts: ${money(hash.d("ticket_fare") + hash.d("service_tax_amount") + hash.d("cancel_protect_charge") - t.total)}",
            "GST (${if (route.b("gst")) gstPercent() else 0.0}%): ${hash.d("service_tax_amount")}",
            "Cancel protection: ${hash.d("cancel_protect_charge")}",
            "Total: ${t.total}    Paid by: ${t.paymentMethod} ${t.transactionId}"
        )
        return Reply(200, "application/pdf", "", bytes = pdf(lines))
    }

    /** A one-page A4 PDF of these lines of text. */
    private fun pdf(lines: List<String>): ByteArray = PDDocument().use { doc ->
        val page = PDPage(PDRectangle.A4).also { doc.addPage(it) }
        PDPageContentStream(doc, page).use { text ->
            text.beginText()
            text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 11f)
            text.setLeading(16f)
            text.newLineAtOffset(50f, 780f)
            // the standard fonts have no other characters than these
            lines.forEach { text.showText(it.replace(Regex("[^\\x20-\\x7E\\xA0-\\xFF]"), "?")); text.newLine() }
            text.endText()
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }

    private fun bookings(r: Req): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login again")
        val list = bookedTickets(c).reversed().map { t ->
            val b = stage(t.boardingId)
            obj("pnr_number" to t.pnr, "origin_name" to cityName(t.route.i("origin_id")),
                "destination_name" to cityName(t.route.i("destination_id")), "travel_date" to t.date.toString(),
                "transaction_status" to t.status, "created_at" to t.createdAt.format(DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", java.util.Locale.US)), "time" to LocalTime.parse(t.route.s("dep_time")).format(DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US)),
                "is_ephone_booking" to (t.status == "Phone Booked"), "boarding_point" to b.s("name"), "landmark" to b.s("landmark"),
                "latitude" to b.s("latitude"), "longitude" to b.s("longitude"))
        }
        return obj("code" to 200, "message" to "", "body" to obj("transactions" to list))
    }

    /** The customer's tickets that were booked, whatever became of them later. */
    private fun bookedTickets(c: Customer): List<Ticket> =
        tickets.values.filter { it.customer == c && it.issued }

    /** The passengers of the customer's bookings, latest first, each once; sex holds the title ("Mr"/"Ms"). */
    private fun existingTravellers(r: Req): Reply {
        val c = customer(r) ?: return Reply(401, "application/json", gson.toJson(obj("code" to 401, "message" to "Please login again")))
        val travellers = bookedTickets(c).reversed().flatMap { it.passengers }
            .map { obj("title" to it.sex, "name" to it.name, "age" to it.age.toIntOrNull()) }.distinct()
        return json(travellers)
    }

    private fun rateService(r: Req): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login to rate your trip")
        val t = bookedTickets(c).firstOrNull { it.pnr == r.p("pnr_number") }
            ?: return obj("code" to 404, "message" to "You have no trip with PNR ${r.p("pnr_number")}")
        val rating = r.p("rating").toIntOrNull()
        if (rating == null || rating !in 1..5) return obj("code" to 422, "message" to "Please rate the trip from 1 to 5 stars")
        t.rating = rating
        t.ratingComment = r.p("comment")
        return obj("code" to 200, "message" to "Thank you for rating your trip")
    }

    private fun boardingStages(r: Req): JsonObject {
        val (route, date) = schedule(r.p("res_id")) ?: return obj("code" to 404, "message" to "No such service")
        val city = r.p("city_id").toIntOrNull()
        val rows = stages(route, date).filter { it.i("type") == 0 && (city == null || it.i("city_id") == city) }.map {
            arr(it.s("name"), it.i("id"), LocalTime.parse(it.s("time")).format(DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US)))
        }
        return obj("message" to "", "boarding_list_data" to listOf(arr("Stage", "Stage_id", "Time")) + rows)
    }

    private fun updateTicket(r: Req): JsonObject {
        val t = tickets[r.p("pnr_number")]?.takeIf { it.status == "Booked" || it.status == "Partially Cancelled" }
            ?: return obj("message" to "No booked ticket with PNR ${r.p("pnr_number")}")
        val stageId = r.p("city_id").toIntOrNull()
        if (stages(t.route, t.date).none { it.i("id") == stageId && it.i("type") == 0 }) return obj("message" to "Not a boarding stage of this service")
        if (!Regex("\\d{10}").matches(r.p("phone_number"))) return obj("message" to "Invalid phone number")
        if (departure(t.route, t.date).isBefore(LocalDateTime.now())) return obj("message" to "The bus has already left")
        t.boardingId = stageId!!
        t.mobile = r.p("phone_number")
        return obj("message" to "Updated Successfully")
    }

    // Cancellation and wallet

    /** Cancellation percent by the hours left before departure, from the operator's policy. */
    private fun cancelPercent(t: Ticket): Double? {
        val hours = java.time.Duration.between(LocalDateTime.now(), departure(t.route, t.date)).toMinutes() / 60.0
        if (hours <= 0) return null
        return data.getAsJsonArray("cancellation_policies").map { it.asJsonObject }.firstOrNull {
            hours >= it.i("from_hours") && (it.get("to_hours")?.takeIf { h -> !h.isJsonNull }?.asInt?.let { to -> hours < to } ?: true)
        }?.d("percent")
    }

    private fun cancellation(t: Ticket, seats: List<String>): Triple<Double, Double, Double>? {
        val percent = cancelPercent(t) ?: return null
        val chosen = t.passengers.filter { it.seat in seats }
        // the share of the ticket's payable amount that these seats carry
        val paid = money(t.total * chosen.sumOf { it.fare } / t.passengers.sumOf { it.fare })
        val charge = money(paid * percent / 100)
        return Triple(percent, charge, money(paid - charge))
    }

    private fun cancellableSeats(t: Ticket, asked: String): List<String>? {
        val booked = t.passengers.filter { it.status == "Booked" }.map { it.seat }
        val seats = asked.split(",").map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { booked }
        return seats.takeIf { booked.containsAll(it) && it.isNotEmpty() }
    }

    private fun cancellationCharges(r: Req): JsonObject {
        val t = tickets[r.p("pnr_number")]?.takeIf { it.status == "Booked" || it.status == "Partially Cancelled" }
            ?: return obj("code" to "404", "message" to "No booked ticket with PNR ${r.p("pnr_number")}")
        val seats = cancellableSeats(t, r.p("seat_numbers")) ?: return obj("code" to "422", "message" to "Those seats are not booked on this ticket")
        val (percent, charge, refund) = cancellation(t, seats) ?: return obj("code" to "422", "message" to "The bus has already left")
        return obj("code" to "200", "message" to "Cancellation charges fetched successfully", "success" to "success",
            "body" to obj("cancel_percent" to percent, "cancelled_fare" to charge, "refund_amount" to refund))
    }

    private fun cancelTicket(r: Req): JsonObject {
        val t = tickets[r.p("pnr_number")]?.takeIf { it.status == "Booked" || it.status == "Partially Cancelled" }
            ?: return obj("code" to "404", "message" to "No booked ticket with PNR ${r.p("pnr_number")}")
        if (!t.email.equals(r.p("email"), true)) return obj("code" to "422", "message" to "The email does not match the ticket")
        val seats = cancellableSeats(t, r.p("seat_numbers")) ?: return obj("code" to "422", "message" to "Those seats are not booked on this ticket")
        val (_, charge, refund) = cancellation(t, seats) ?: return obj("code" to "422", "message" to "The bus has already left")
        when (r.p("refund_mode")) {
            "3" -> {
                val c = customer(r) ?: t.customer ?: return obj("code" to "401", "message" to "Please login to refund to your wallet")
                c.balance = money(c.balance + refund)
                addTransaction(c, refund, "Credit", "Cancellation", "Refund for ${t.pnr} seats ${seats.joinToString(",")}")
            }
            "1" -> {
                val code = "RF${t.pnr.takeLast(4)}${seats.size}"
                issuedCoupons.add(obj("code" to code, "type" to "cash", "value" to refund, "email" to t.email, "mobile" to t.mobile))
                // The cash coupon's mail is only printed to the console here and is not sent.
                println("Mail to ${t.email}: cash coupon $code worth $refund")
            }
        }
        t.passengers.filter { it.seat in seats }.forEach { it.status = "Cancelled" }
        t.status = if (t.passengers.all { it.status == "Cancelled" }) "Cancelled" else "Partially Cancelled"
        return obj("code" to "200", "message" to "Ticket cancelled successfully", "success" to "success",
            "seat_number" to seats.joinToString(","), "refund_amount" to refund, "cancel_charges" to charge)
    }

    /** Payment fields of a wallet top-up, to be posted to the payment page at pay_gay_url. */
    private fun addMoney(r: Req): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login again")
        val amount = r.p("amount").toDoubleOrNull()?.takeIf { it > 0 }?.let { money(it) }
            ?: return obj("code" to 422, "message" to "Please enter a valid amount")
        val order = "WT${++txnCounter}"
        topUps[order] = c to amount
        return obj("pay_gay_url" to "${url}payment_gateway?order_id=$order", "order_id" to order, "amount" to amount,
            "email" to c.email, "mobile" to c.mobile, "product_info" to "Wallet top-up")
    }

    private fun wallet(r: Req, withTransactions: Boolean): JsonObject {
        val c = customer(r) ?: return obj("code" to 401, "message" to "Please login again")
        val body = obj("balance" to c.balance, "promotonal_balance" to c.promotionalBalance)
        if (withTransactions) body.add("transaction_list", toJson(c.transactions))
        return obj("code" to 200, "message" to "", "body" to body)
    }

    // JSON helpers

    private fun toJson(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), toJson(x)) } }
        is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(toJson(it)) } }
        else -> gson.toJsonTree(v)
    }

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = toJson(mapOf(*pairs)) as JsonObject

    private fun arr(vararg items: Any?): JsonArray = toJson(items.toList()) as JsonArray

    private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
    private fun JsonObject.i(k: String): Int = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.d(k: String): Double = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
    private fun JsonObject.b(k: String): Boolean = get(k)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
    private fun JsonObject.o(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    private fun JsonObject.list(k: String): List<String> = getAsJsonArray(k)?.map { it.asString }.orEmpty()

    companion object {
        /** Starts the server on 127.0.0.1, on the port given as the first argument or a free one, and prints its address. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BookingServer(args.firstOrNull()?.toInt() ?: 0).start()
            println("Booking server at ${server.url}")
        }
    }
}
