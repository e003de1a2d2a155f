package net.zalvotix.androidresub;

/**
 * A response telling whether a recent mobile account request exists, and for which phone number.
 */
public interface IResponseWithPhone extends IResponse {

    PhoneResponseModel.PhoneData getData();
}
