/*
 * Declares int status-code constants as interface fields, which are implicitly public static
 * final. Several keep their usual HTTP meaning, such as 200, 404 and 500, while others attach
 * names of their own, such as 418 INVALID_API_REQUEST.
 */
package mobi.prironix.common.model.rest;

/**
 * The values are not in numeric order; all 25 are distinct, so any new code should be checked for
 * clashes.
 */
public interface StatusCodes {
    int SUCCESS                             = 200;
    int USER_VALIDATION_ERROR               = 400;
    int ACCESS_DENIED                       = 403;
    int NOT_FOUND                           = 404;
    int REQUEST_ENTITY_TOO_LARGE            = 413;
    int REQUESTS_LIMIT                      = 429;
    int INTERNAL_ERROR                      = 500;
    int BAD_GATEWAY                         = 502;
    int FEATURE_NOT_AVAILABLE_AT_YOUR_REGION = 501;
    int GATEWAY_TIMEOUT                     = 504;
    int TEMPORARY_REDIRECT                  = 307;
    int PERMANENT_REDIRECT                  = 308;
    int NOT_ACCEPTABLE                      = 406;
    int ALREADY_PROCESSED                   = 208;
    int ACCOUNT_ALREADY_REGISTERED          = 499;
    int ACCOUNT_NOT_REGISTERED              = 510;
    int ACCOUNT_LOCKED                      = 423;
    int INVALID_API_REQUEST                 = 418;
    int EXPIRED_APPLICATION_VERSION         = 426;
    int LOCATION_AREA_IS_NOT_SUPPORTED      = 450;
    int UPGRADE_IN_PROGRESS                 = 503;
    int ACCOUNT_SETTING_CONFLICT            = 409;
    int CONCURRENT_CHANGE_FAILED            = 410;
    int PAYMENT_REQUIRED                    = 402;
    int DUPLICATE_DETECTED                  = 412;
}
