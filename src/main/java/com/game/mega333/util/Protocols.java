package com.game.mega333.util;

public class Protocols {

	/**
	 * Size limits for the wire format; the body buffer given to serializeToJson_Send must be at
	 * least as large as the encoded body.
	 */
	public static final int PACKET_HEADER_SIZE = 24;
	public static final int MAX_PACKET_BODY_STREAM_SIZE = 5120;
	public static final int MAX_NET_PACKET_BODY_ELEMENT_SIZE_DIGIT_COUNT = 12;

	// =============================================================
	//
	// NETWORK IO RESULT CODES
	//
	public static final int STATUS_RESULT_OK                              = 0;     // OK
	/**
	 * Status codes 1 to 32 are request and account level results returned by the server.
	 */
	public static final int STATUS_INVALID_COMMAND                        = 1;		// Invalid/Corrupted Command Number
	public static final int STATUS_INVALID_USERNAME_PASSWORD              = 2;		// Invalid/Corrupted Login Information
	public static final int STATUS_ACCOUNT_LOCKED                         = 3;		// Account Locked
	public static final int STATUS_ACCOUNT_DISABLED                       = 4;		// Account Disabled
	public static final int STATUS_ACCOUNT_SUSPENDED                      = 5;		// Account Suspended
	public static final int STATUS_INVALID_ACCESS_TOKEN                   = 6;		// Invalid/Corrupted Token
	public static final int STATUS_NOT_AUTHENTICATED                      = 7;		// User not Authenticated
	public static final int STATUS_AUTHENTICATION_TIMEOUT                 = 8;		// Authentication has timed out
	public static final int STATUS_IP_ADDRESS_MISMATCH                    = 9;		// IP Address mismatch
	public static final int STATUS_ALREADY_LOGGED_IN                      = 10;		// User already logged in
	public static final int STATUS_INVALID_GAME                           = 11;		// Invalid Game Requested
	public static final int STATUS_INACTIVE_GAME                          = 12;		// Inactive Game Requested
	public static final int STATUS_INVALID_BET                            = 13;		// Invalid Bet Submitted
	public static final int STATUS_INVALID_BET_SESSION                    = 14;		// Invalid Bet Session
	public static final int STATUS_INSUFFICIENT_FUND                      = 15;		// Insufficient Fund
	public static final int STATUS_UNEXPECTED_BET_AMOUNT_OR_BET_OPTIONS   = 16;		// Unexpected bet amount or bet options
	public static final int STATUS_INVALID_BET_OPTIONS                    = 17;		// Invalid bet options
	public static final int STATUS_JACKPOT_NOT_WON                        = 18; 	// Check Local Win and Jackpot Service Win
	public static final int STATUS_JACKPOT_NOT_CLAIMED                    = 19;		// Jackpot not claimed
	public static final int STATUS_JACKPOT_SERVICE_ERROR                  = 20;		// Error when communicating to the jackpot service
	public static final int STATUS_INVALID_JACKPOT                        = 21;		// Invalid jackpot id
	public static final int STATUS_INVALID_JACKPOT_DATA                   = 22;		// Invalid arguments for jackpot data seeding
	public static final int STATUS_INVALID_JACKPOT_AMOUNT                 = 23;		// Trying to seed a jackpot with zero or negative value
	public static final int STATUS_FORCE_CHANGE_PASSWORD                  = 24;		// Logged in successfully but password is expired -> returned with Login() command
	public static final int STATUS_INVALID_ACCOUNT                        = 25;		// Can login successfully but the account is not in the allowed account list -> returned with Login() command
	public static final int STATUS_PASSWORD_REQUIRE_UPPER_CASE            = 26;		// Password missing upper case -> returned with CreatePassword() command
	public static final int STATUS_PASSWORD_REQUIRE_LOWER_CASE            = 27;		// Password missing lower case -> returned with CreatePassword() command
	public static final int STATUS_PASSWORD_REQUIRE_DIGIT                 = 28;		// Password missing digit -> returned with CreatePassword() command
	public static final int STATUS_PASSWORD_NOT_MATCH                     = 29;		// Password and Re-Type Password NOT Identical-> returned with CreatePassword() command
	public static final int STATUS_OLD_NEW_PASSWORD_IDENTICAL             = 30;		// Current Password and New Password are identical -> returned with CreatePassword() command
	public static final int STATUS_PASSWORD_REQUIRED                      = 31;		// Password required -> returned with CreatePassword() command
	public static final int STATUS_PASSWORD_MIN_LENGTH                    = 32;		// Password requires a minimum length -> returned with CreatePassword() command
	
	/**
	 * Codes 993 to 999 are server wide conditions, separate from the request results below 33.
	 */
	public static final int STATUS_UNEXPECTED_COMMAND                     = 993;	// Unexpected commands/Unhandled Commands
	public static final int STATUS_SERVER_LOCKOUT                         = 994;    // Server lockout
	public static final int STATUS_SERVER_FULL                            = 995; 	// Server is full	
	public static final int STATUS_TIME_OUT                               = 996;	// Server TimeOut
	public static final int STATUS_SERVER_ERROR                           = 997;	// Server Error/Exception (Sever has decided to forcefully disconnect this connection)
	public static final int STATUS_INVALID_REQUEST                        = 998;	// Corrupted Request/Invalid Characters within Body
	public static final int STATUS_UNKNOWN_ERROR                          = 999;	// Unknown error has occured
	
	/**
	 * Table codes sit in the 300 range, apart from the other groups.
	 */
	public static final int STATUS_TABLE_FULL                          	  = 301;	// Table Full
	public static final int STATUS_TABLE_NOT_EXIST                        = 302;	// Table not Exist
	public static final int STATUS_USER_TABLE_NOT_EXIST                   = 303;	// User and Table not Exist
		
	
	// =============================================================
	//
	// COMMANDS CODES
	//
	public static final int REQUEST_CONNECT                               = 0;
	/**
	 * Command numbers are sent on the wire and must match the server; 9 to 11 are not defined in
	 * this block.
	 */
	public static final int COMMAND_LOGIN                                 = 1;
	public static final int COMMAND_LOGOUT                                = 2;
	public static final int COMMAND_ENTERLOBBY                            = 3;
	public static final int COMMAND_JOINGAME                              = 4;
	public static final int COMMAND_NEWGAME                               = 5;
	public static final int COMMAND_DEALGAME                              = 6;
	public static final int COMMAND_CHANGE_PASSWORD                       = 7;
	public static final int COMMAND_GAME_INFO                             = 8;

	public static final int COMMAND_JACKPOTCHECK                          = 12;
	public static final int COMMAND_JACKPOTCLAIM                          = 13;
	public static final int COMMAND_JACKPOTCONTRIBUTE                     = 14;
	public static final int COMMAND_JACKPOTAMOUNT                         = 15;
	public static final int COMMAND_JACKPOTBROADCAST                      = 16;
	/**
	 * COMMAND_GAMEINFO (17) is a distinct code from COMMAND_GAME_INFO (8).
	 */
	public static final int COMMAND_GAMEINFO					      	  = 17;

	public static final int COMMAND_REDIRECT							  = 18;
	public static final int COMMAND_GET_REDIRECTION						  = 19;
	
	/**
	 * Control commands start at 90.
	 */
	public static final int COMMAND_KEEPALIVE                             = 90;
	public static final int COMMAND_NOTIFY                                = 91;
	public static final int COMMAND_KILL                                  = 92;
	public static final int COMMAND_LOCKOUT                               = 93;
	public static final int COMMAND_TOP_UP                               = 94;
	public static final int COMMAND_WITHDRAW                               = 95;

	//game protocol
	public static final int	COMMAND_OK_EXIT = 96;
	/**
	 * Game protocol commands run in sequence from 96 to 111, so adding one means choosing an
	 * unused number above these.
	 */
	public static final int	COMMAND_OK_JOIN_TABLE = 97;
	public static final int	COMMAND_OK_JOIN_BROADCAST = 98;
	public static final int	COMMAND_OK_CHANGE_AMOUNT = 99;
	public static final int	COMMAND_OK_CHANGE_GUN = 100;
	public static final int	COMMAND_OK_SHOOT = 101;
	public static final int	COMMAND_OK_NEW_MISSION = 102;
	public static final int	COMMAND_OK_PLAYERS = 103;
	public static final int	COMMAND_OK_READY = 104;
	public static final int	COMMAND_OK_PACKAGE_SHOOT = 105;
	public static final int	COMMAND_OK_PACKAGE_SHOOT_BROADCAST = 106;
	public static final int	COMMAND_OK_SHOOT_BROADCAST = 107;
	public static final int	COMMAND_OK_FLAME_STRIKE_READY = 108;
	public static final int	COMMAND_OK_FLAME_STRIKE = 109;
	public static final int	COMMAND_OK_FLAME_STRIKE_BROADCAST = 110;
	
	public static final int	COMMAND_OK_PING_PONG = 111;
	// =============================================================
	//
	// MESSAGE TYPE CODES
	//

	public static final int MESSAGE_TYPE_ERROR                            = 0;
	/**
	 * Message types are ordered error, info, warning, from 0 to 2.
	 */
	public static final int MESSAGE_TYPE_INFO                             = 1;
	public static final int MESSAGE_TYPE_WARNING                          = 2;

}
