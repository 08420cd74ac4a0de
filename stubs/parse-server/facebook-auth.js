// Stand-in auth adapter for the "facebook" provider. Facebook sign-in is not rebuilt
// here: the app's local ParseFacebookUtils stand-in signs in with
// authData {facebook: {id, access_token, expiration_date}}. This adapter accepts any
// such authData that has an id and an access_token, and talks to no outside service.

module.exports = {
  validateAuthData(authData) {
    if (authData && authData.id && authData.access_token) return Promise.resolve();
    return Promise.reject(new Error('facebook authData needs an id and an access_token'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
