package done.lumi.api.requests;
