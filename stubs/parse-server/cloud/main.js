// The app's server code (Cloud Code), loaded by index.js.

// A check-in counts towards the place's popularity: when an Atividade of tipo "checkin" is
// created, its estabelecimento's checkin_counter goes up by one (a place without a counter
// starts from 0).
Parse.Cloud.afterSave('Atividade', async request => {
  const estabelecimento = request.object.get('estabelecimento');
  if (request.original || request.object.get('tipo') !== 'checkin' || !estabelecimento) return;
  estabelecimento.increment('checkin_counter');
  await estabelecimento.save(null, { useMasterKey: true });
});
