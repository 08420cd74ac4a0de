// Stand-in for an e-mail service: a parse-server mail adapter that sends no mail.
// It records each sendPasswordResetEmail / sendVerificationEmail / sendMail call in
// memory; GET /stub/mails returns them, DELETE /stub/mails clears them.

const records = [];

function userInfo(user) {
  if (!user) return undefined;
  return { objectId: user.id, username: user.get('username'), email: user.get('email') };
}

const mailAdapter = {
  sendPasswordResetEmail({ link, appName, user }) {
    records.push({ at: new Date().toISOString(), type: 'passwordReset', to: user && user.get('email'), link, appName, user: userInfo(user) });
    return Promise.resolve();
  },
  sendVerificationEmail({ link, appName, user }) {
    records.push({ at: new Date().toISOString(), type: 'verification', to: user && user.get('email'), link, appName, user: userInfo(user) });
    return Promise.resolve();
  },
  sendMail({ to, subject, text }) {
    records.push({ at: new Date().toISOString(), type: 'mail', to, subject, text });
    return Promise.resolve();
  },
};

module.exports = { mailAdapter, records };
