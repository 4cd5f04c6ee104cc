select e.RClaimsExec_ID as ClaimsExec_ID, e.ExecDate, e.ExecNumber, e.IsCourtOrder, e.CourtOrderDate, e.CourtOrderNumb
from RClaimsExec e, RClaimsRes r, RClaims d
where r.RClaimsRes_ID = e.RClaimsRes_ID and d.RClaims_ID = r.RClaims_ID
